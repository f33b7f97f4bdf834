/*
 * Debug screen that shows the text passed in the intent extra "msg" inside an editable field. The
 * back key is intercepted so the screen returns RESULT_CANCELED and closes through exit.
 */
package tech.belrovik.shuangkuai.debug;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;

public class DebugActivity extends BaseActivity {
    @Bind(R.id.debug_message)
    EditText edit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        init();
    }

    private void init() {
        // The field is filled only after setContentView, so the layout holding debug_message
        // already exists.
        edit.setText(getIntent().getStringExtra("msg"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toBack();
                // Returning true consumes the back key, so the superclass's default back handling
                // never runs.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toBack() {
        setResult(RESULT_CANCELED);
        exit();
    }
}
