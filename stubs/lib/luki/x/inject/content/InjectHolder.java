// Stand-in for the luki.x library's InjectHolder: holds a list row's root view, finds its child
// views by string tag, and fills the tagged TextViews from a bean's public fields and getters.
package luki.x.inject.content;

import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class InjectHolder {

    private final View root;

    public InjectHolder(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** The view under the root whose tag equals the string resource's text, or null. */
    public View findViewByString(int stringRes) {
        return root.findViewWithTag(root.getContext().getString(stringRes));
    }

    /**
     * For each public field and each public no-arg getXxx() (property "xxx") of the bean, sets the
     * text of the TextView tagged with that name; null shows as "". Getters are applied after
     * fields, so a getter wins over a field of the same name.
     */
    public void bind(Object bean) {
        if (bean == null) {
            return;
        }
        for (Field f : bean.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                f.setAccessible(true); // the bean's class itself may be non-public
                setText(f.getName(), f.get(bean));
            } catch (Exception ignored) {
                // not readable: leave the view as it is
            }
        }
        for (Method m : bean.getClass().getMethods()) {
            String name = m.getName();
            if (!name.startsWith("get") || name.length() < 4 || name.equals("getClass")
                    || m.getParameterTypes().length != 0 || m.getReturnType() == void.class
                    || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
            try {
                m.setAccessible(true);
                setText(property, m.invoke(bean));
            } catch (Exception ignored) {
                // a failing getter leaves its view as it is
            }
        }
    }

    private void setText(String tag, Object value) {
        View v = root.findViewWithTag(tag);
        if (v instanceof TextView) {
            ((TextView) v).setText(value == null ? "" : String.valueOf(value));
        }
    }
}
