/*
 * Contract for binding and unbinding views by integer code, with codes and one map shared by all
 * implementers.
 */
package tech.belrovik.shuangkuai.baseclass;

import java.util.HashMap;
import java.util.Map;

public interface BindView {

    int Bind_View = -101;

    int Unbind_View = -102;

    Map<Integer, Void> BindViewMap = new HashMap<Integer, Void>();

    void bindView(int what);

    void unbindView(int what);

    boolean isBind(int what);

}
