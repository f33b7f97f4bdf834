/*
 * Binds the chat screen's message input and send button from the layout into the activity's
 * fields, and sets both fields back to null on unbind.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

/**
 * 聊天
 */
public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView stops the bind with an error if the layout lacks the id, and the quoted
        // text names the field in that error.
        view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
        target.edit = finder.castView(view, R.id.edit, "field 'edit'");
        view = finder.findRequiredView(source, R.id.send, "field 'send'");
        target.send = finder.castView(view, R.id.send, "field 'send'");
    }

    @Override
    public void unbind(T target) {
        target.edit = null;
        target.send = null;
    }
}
