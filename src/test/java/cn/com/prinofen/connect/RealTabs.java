/*
 * Swaps Robolectric's tab shadows for empty ones so the platform's own TabActivity, ActivityGroup
 * and TabHost code runs. Manager takes over LocalActivityManager: it keeps one activity controller
 * per tab id, builds it on a tab's first start with the group as parent, and from then on reuses
 * it. When a tab starts, the one being left is paused; the group's own pause and resume reach only
 * the current tab. Creation, state saving, stop and destroy are not passed on to the tabs.
 */
package cn.com.prinofen.connect;

import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, ActivityGroup, TabHost and TabSpec keep tabs in lists
 * of their own and never add indicators to the TabWidget or start the tabs' activities. These
 * empty shadows take their places (robolectric.properties), so the framework's real tab code runs
 * as on a device. LocalActivityManager, which needs the device's ActivityThread, is stood in for
 * by Manager: it runs each tab's activity through Robolectric with the group as its parent.
 */
public final class RealTabs {

    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(LocalActivityManager.class)
    public static class Manager {
        private android.app.Activity parent;
        /**
         * Controllers by tab id; an entry is made on a tab's first start and kept, so returning to
         * a tab reuses the same activity.
         */
        private final Map<String, ActivityController<?>> started = new HashMap<>();
        /**
         * Ids of the tabs now resumed; add and remove report whether the state changed, which
         * keeps resume and pause from being sent twice.
         */
        private final Set<String> resumed = new HashSet<>();
        /**
         * Id of the tab started last, or null before any tab has started.
         */
        private String current;

        @Implementation
        protected void __constructor__(android.app.Activity parent, boolean singleMode) {
            // singleMode is not used; each id keeps its own activity.
            this.parent = parent;
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // Leaving a resumed tab pauses it first, so at most one tab is resumed; starting the
            // same id again pauses nothing.
            if (current != null && !current.equals(id) && resumed.remove(current)) {
                started.get(current).pause();
            }
            ActivityController<?> controller = started.get(id);
            if (controller == null) {
                // The intent must name its component: the class is loaded from that name, and the
                // intent is handed to the new activity.
                controller = Robolectric.buildActivity(
                        (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName()), intent);
                // The parent is set before create, so the activity sees the group as its parent
                // from its first callback.
                shadowOf(controller.get()).setParent(parent);
                controller.create().start().postCreate(null);
                started.put(id, controller);
            }
            current = id;
            // Example: start a, start b, start a. First a is created and resumed; then a is paused
            // while b is created and resumed; then b is paused and the same a is resumed again,
            // not recreated.
            if (resumed.add(id)) {
                controller.resume();
            }
            // The framework's tab code shows this window as the tab's content.
            return controller.get().getWindow();
        }

        @Implementation
        protected android.app.Activity getCurrentActivity() {
            return current == null ? null : started.get(current).get();
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected android.app.Activity getActivity(String id) {
            return started.containsKey(id) ? started.get(id).get() : null;
        }

        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        /**
         * Returning null means no tab state is saved with the group.
         */
        @Implementation
        protected Bundle saveInstanceState() {
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            // The group's resume reaches only the current tab, and only if that tab is not already
            // resumed.
            if (current != null && resumed.add(current)) {
                started.get(current).resume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (current != null && resumed.remove(current)) {
                started.get(current).pause();
            }
        }

        @Implementation
        protected void dispatchStop() {
        }

        @Implementation
        protected HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
            return null;
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
        }
    }
}
