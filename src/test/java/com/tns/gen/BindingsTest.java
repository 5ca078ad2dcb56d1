/*
 * Exercises generated binding classes that forward Android and library callbacks to handlers
 * registered through Runtime. Each handler records the method name and its arguments in calls and
 * returns an answer the test chooses. assertCalls compares and then clears that list, so each
 * check sees only the calls made since the last one. Each test builds a real host object, wires
 * the binding into it, triggers the platform event, and checks both the recorded calls and how the
 * host used the returned answer.
 */
package com.tns.gen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.Fade;
import androidx.transition.Scene;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.tns.Runtime;
import com.tns.gen.java.lang.Object_vendor_9210_46_TransitionListenerImpl;
import com.tns.gen.java.lang.Object_vendor_9868_47_MenuItemClickListenerImpl;
import com.tns.gen.org.altbeacon.beacon.MonitorNotifier;
import com.tns.gen.org.altbeacon.beacon.RangeNotifier;
import com.tns.gen.org.nativescript.widgets.FragmentBase_vendor_20764_46_TabFragmentImplementation;
import com.tns.gen.org.nativescript.widgets.FragmentBase_vendor_23086_46_TabFragmentImplementation;
import com.tns.gen.org.nativescript.widgets.FragmentBase_vendor_23490_46_TabFragmentImplementation;
import com.tns.gen.org.nativescript.widgets.TabsBar_vendor_23567_45_TabsBarImplementation;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.IntentHandler;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.MonitoringData;
import org.altbeacon.beacon.service.RangingData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nativescript.widgets.TabItemSpec;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The test plays the JavaScript side: it registers handlers that record each call and answer. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * Each entry holds the method name followed by the arguments it was called with.
     */
    private final List<Object[]> calls = new ArrayList<>();

    private void on(Object self, String method, Runtime.Handler answer) {
        // The handler is keyed by instance and method name, and its return value becomes the
        // binding's result.
        Runtime.register(self, method, args -> {
            // copyOf pads the array with nulls to args.length + 1 with the name at index 0, and
            // arraycopy fills in the rest; two arguments give {name, a0, a1}.
            Object[] call = Arrays.copyOf(new Object[] {method}, args.length + 1);
            System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            return answer.call(args);
        });
    }

    private void assertCalls(Object[]... expected) {
        // Nested arrays are compared element by element, so the order and count of calls must
        // match exactly.
        assertArrayEquals(expected, calls.toArray());
        calls.clear();
    }

    /** What a JavaScript super call does: runs Fragment's own method on the instance. */
    private static Object superCall(Fragment self, String name, Class<?>[] types, Object[] args) throws Throwable {
        // findSpecial, with the binding class as caller, calls Fragment's own implementation
        // directly. A plain virtual call would reach the binding's override, route back to the
        // handler and recurse. Only void methods fit this type.
        return MethodHandles.privateLookupIn(self.getClass(), MethodHandles.lookup())
            .findSpecial(Fragment.class, name, MethodType.methodType(void.class, types), self.getClass())
            .bindTo(self).invokeWithArguments(args);
    }

    @Test
    public void tabFragmentsForwardTheirLifecycle() throws Exception {
        for (Class<? extends Fragment> type : List.of(FragmentBase_vendor_20764_46_TabFragmentImplementation.class,
                FragmentBase_vendor_23086_46_TabFragmentImplementation.class,
                FragmentBase_vendor_23490_46_TabFragmentImplementation.class)) {
            // A fresh activity for each fragment class keeps one class's lifecycle separate from
            // the next.
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            Fragment fragment = type.getDeclaredConstructor().newInstance();
            View view = new View(controller.get());
            // The fragment manager throws if Fragment's own onCreate, onPause or onDestroyView did
            // not run, so these handlers make the super call.
            on(fragment, "onCreate", a -> superCall(fragment, "onCreate", new Class<?>[] {Bundle.class}, a));
            on(fragment, "onCreateView", a -> view);
            on(fragment, "onPause", a -> superCall(fragment, "onPause", new Class<?>[0], a));
            on(fragment, "onDestroyView", a -> superCall(fragment, "onDestroyView", new Class<?>[0], a));

            // commitNow runs creation and view creation synchronously, so the view is in place for
            // the assertions that follow.
            controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
            assertSame(view, fragment.getView());
            ViewGroup container = controller.get().findViewById(android.R.id.content);
            assertSame(container, view.getParent());
            // Pausing and then destroying the activity is what triggers onPause and onDestroyView
            // on the fragment.
            controller.pause().stop().destroy();

            // The framework creates the inflater, so the test takes it from the recorded call and
            // checks only its type. The saved state is null because the fragment starts fresh.
            assertTrue(calls.get(1)[1] instanceof LayoutInflater);
            assertCalls(new Object[] {"onCreate", null},
                new Object[] {"onCreateView", calls.get(1)[1], container, null},
                new Object[] {"onPause"}, new Object[] {"onDestroyView"});
        }
    }

    @Test
    public void tabsBarTapReachesThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One bar per constructor form, each checked the same way.
        TabsBar_vendor_23567_45_TabsBarImplementation[] bars = {
            new TabsBar_vendor_23567_45_TabsBarImplementation(activity),
            new TabsBar_vendor_23567_45_TabsBarImplementation(activity, Robolectric.buildAttributeSet().build()),
            new TabsBar_vendor_23567_45_TabsBarImplementation(activity, null, 0)};
        for (int i = 0; i < bars.length; i++) {
            // The second bar's handler answers false, so it checks that a refused tap leaves the
            // pager where it was.
            boolean selects = i != 1;
            ViewPager pager = new ViewPager(activity);
            pager.setAdapter(new PagerAdapter() {
                // Two pages, matching the two tab items.
                @Override public int getCount() { return 2; }
                @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            });
            TabItemSpec first = new TabItemSpec();
            first.title = "a";
            TabItemSpec second = new TabItemSpec();
            second.title = "b";
            bars[i].setItems(new TabItemSpec[] {first, second}, pager);
            on(bars[i], "onTap", a -> selects);

            // Tapping the second tab passes index 1, and the pager moves to it only when the
            // handler answered true; otherwise it stays at 0.
            bars[i].getViewForItemAt(1).performClick();
            assertCalls(new Object[] {"onTap", 1});
            assertEquals(selects ? 1 : 0, pager.getCurrentItem());
        }
    }

    @Test
    public void transitionRunOnASceneReportsStartAndEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        Fade fade = new Fade();
        Object_vendor_9210_46_TransitionListenerImpl listener = new Object_vendor_9210_46_TransitionListenerImpl();
        on(listener, "onTransitionStart", a -> null);
        on(listener, "onTransitionEnd", a -> null);
        fade.addListener(listener);

        // Going to a new scene runs the fade, and the two-second idle lets it start and end.
        TransitionManager.go(new Scene(root, new View(activity)), fade);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // TransitionManager runs a clone of the transition it is given.
        Object run = calls.get(0)[1];
        assertTrue(run instanceof Fade);
        // Both callbacks receive the same cloned transition.
        assertCalls(new Object[] {"onTransitionStart", run}, new Object[] {"onTransitionEnd", run});
    }

    @Test
    public void toolbarMenuClickAnswersWithTheHandlersResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Toolbar toolbar = new Toolbar(activity);
        Object_vendor_9868_47_MenuItemClickListenerImpl listener = new Object_vendor_9868_47_MenuItemClickListenerImpl();
        toolbar.setOnMenuItemClickListener(listener);
        android.view.MenuItem item = toolbar.getMenu().add(0, 7, 0, "x");
        for (boolean handled : new boolean[] {true, false}) {
            // Each pass registers a new handler, and the click must return that handler's answer.
            on(listener, "onMenuItemClick", a -> handled);
            assertEquals(handled, toolbar.getMenu().performIdentifierAction(7, 0));
            assertCalls(new Object[] {"onMenuItemClick", item});
        }
    }

    @Test
    public void beaconCallbacksReachTheHandlers() {
        // The manager is per application, and the notifiers added to it receive the callbacks that
        // IntentHandler produces.
        BeaconManager manager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        MonitorNotifier monitor = new MonitorNotifier();
        RangeNotifier ranger = new RangeNotifier();
        on(monitor, "didDetermineStateForRegion", a -> null);
        on(monitor, "didEnterRegion", a -> null);
        on(monitor, "didExitRegion", a -> null);
        on(ranger, "didRangeBeaconsInRegion", a -> null);
        manager.addMonitorNotifier(monitor);
        manager.addRangeNotifier(ranger);
        Region region = new Region("r", null, null, null);
        Beacon beacon = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("2").build();

        for (boolean inside : new boolean[] {true, false}) {
            // The intent carries the monitoring data as a bundle, which IntentHandler turns into a
            // state callback followed by an enter or exit callback.
            new IntentHandler().convertIntentsToCallbacks(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("monitoringData", new MonitoringData(inside, region).toBundle()));
            // The state arrives as the int 1 when inside and 0 when outside.
            assertCalls(new Object[] {"didDetermineStateForRegion", inside ? 1 : 0, region},
                new Object[] {inside ? "didEnterRegion" : "didExitRegion", region});
        }
        new IntentHandler().convertIntentsToCallbacks(RuntimeEnvironment.getApplication(),
            new Intent().putExtra("rangingData", new RangingData(List.of(beacon), region).toBundle()));
        assertEquals(1, calls.size());
        // The beacons arrive as a collection and are copied into a list, so the comparison does
        // not depend on the collection type.
        assertEquals(List.of(beacon), new ArrayList<>((java.util.Collection<?>) calls.get(0)[1]));
        assertEquals(region, calls.get(0)[2]);
    }
}
