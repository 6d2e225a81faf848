/*
 * Launches an Android Intent through the engine's launcher instead of setting an element property.
 * parseTarget builds the intent from a name or selectIntent URI, adds the new-task flag, then
 * applies the explicit attributes and reads condition and delay. apply re-evaluates only the
 * condition and runs launchTask now or after the delay.
 */
package element;

import expression.AnimatedValue;

import engine.Engine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class IntentAction extends ActionBase {
    public Intent intent;

    public Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Exceptions from the launcher are printed here instead of reaching the caller.
                engine.launcher.launch(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public IntentAction(Engine engine) {
        super(engine);
    }

    @Override
    public void apply() {
        condition.evaluate(null, null);
        if (condition.getValue() != 0) {
            // delayCondition is not evaluated here, so its value is whatever it held before this
            // call.
            if (delayCondition.getValue() == 1 && delay != 0) {
                new Handler().postDelayed(launchTask, delay);
            } else
                launchTask.run();
        }
    }

    @Override
    public boolean parseTarget(XmlPullParser pc, String endTag) {
        try {
            intent = new Intent();

            parseIntentSpec(pc);
            // Added after parseIntentSpec because that method may replace the intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Runs last so its action, data, type, category and class override what the URI set; a
            // non-numeric delay throws here and makes parseTarget return false.
            parseIntentAttributes(pc);

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void parseIntentSpec(XmlPullParser pc) {
        String intentSpec = pc.getAttributeValue(null, "name");
        try {
            if (intentSpec != null) {
                intent = (Intent) Intent.parseUri(intentSpec, 0).clone();

            } else {
                intentSpec = pc.getAttributeValue(null, "selectIntent");
                if (intentSpec == null) {
                    return;
                }

                // The first intent is used if it resolves, otherwise the one after "#Intent"
                int fallbackStart = intentSpec.lastIndexOf("#Intent");
                String origIntent = intentSpec.substring(0, fallbackStart-1);
                String fallbackIntent = intentSpec.substring(fallbackStart);

                Intent temp = Intent.parseUri(origIntent, 0);

                PackageManager mgr = engine.appContext.getPackageManager();
                List<ResolveInfo> res1 = mgr.queryIntentActivities(temp, 0);
                // An empty list means no activity resolves the first intent, so the fallback is
                // used without being checked in turn.
                if (res1.isEmpty()) {
                    temp = Intent.parseUri(fallbackIntent, 0);
                }
                intent = (Intent) temp.clone();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void parseIntentAttributes(XmlPullParser pc) {
        String actionAttr = pc.getAttributeValue(null, "action");
        if (actionAttr != null) {
            intent.setAction(actionAttr);
        }

        String uriAttr = pc.getAttributeValue(null, "uri");
        if (uriAttr != null) {
            intent.setData(Uri.parse(uriAttr));
        }

        String typeAttr = pc.getAttributeValue(null, "type");
        if (typeAttr != null) {
            intent.setType(typeAttr);
        }

        String categoryAttr = pc.getAttributeValue(null, "category");
        if (categoryAttr != null) {
            intent.addCategory(categoryAttr);
        }

        String targetPkg = pc.getAttributeValue(null, "package");
        String targetClass = pc.getAttributeValue(null, "class");
        // The component is set only when both package and class are given.
        if (targetPkg != null && targetClass != null) {
            intent.setClassName(targetPkg, targetClass);
        }

        condition = new AnimatedValue(engine, null, pc.getAttributeValue(null, "condition"), 1, null, false);
        String delayString = pc.getAttributeValue(null, "delay");
        if (delayString != null) {
            delay = Integer.parseInt(delayString);
        }

        delayCondition = new AnimatedValue(engine, null, pc.getAttributeValue(null, "delayCondition"), 1, null, false);
    }
}
