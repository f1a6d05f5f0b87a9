package com.bellevik.taxidriver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppHost;

/**
 * For the tests of jobs 1 to 6: MainActivity started as the host starts it, with the screens
 * (fragments) it shows recorded in order, since the launch screen may give way to the login
 * screen within one pass of the main looper.
 */
final class Screens {
    /** Simple class names of the fragments whose views were created, in order. */
    final List<String> shown = new ArrayList<>();
    private static final List<Screens> running = new ArrayList<>();
    final MainActivity activity;
    private final ActivityController<MainActivity> controller;

    private Screens(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The seed's phone and server, with the given newer version configured (none: none newer). */
    static Screens start(String... newerVersion) throws Exception {
        AppHost.server().control("reset");
        AppHost.server().control("version", newerVersion);
        AppHost.phone(39.9087, 116.3975);
        return startAsIs();
    }

    /** MainActivity started against the server and phone as they are. */
    static Screens startAsIs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        final Screens screens = new Screens(controller);
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                        screens.shown.add(f.getClass().getSimpleName());
                    }
                }, false);
        controller.start().resume().visible();
        running.add(screens);
        return screens;
    }

    /** Started against the seed and logged in with the seed's first driver: at the home screen. */
    static Screens home() throws Exception {
        Screens s = start();
        if (!s.await("TenantLoginFragment")) {
            throw new AssertionError("no login screen");
        }
        AppHost.login(s.activity, "13800000001", "123456");
        if (!AppHost.await(() -> "HomeFragment".equals(s.current()) && s.activity.findViewById(R.id.home_tab) != null, 15000)) {
            throw new AssertionError("no home screen");
        }
        return s;
    }

    /**
     * Ends the runs of the app, so that the next test's app is the only one: logs out (an earlier
     * app's session would log the next one's out) and destroys the activities (their subscriptions).
     */
    static void quitAll() {
        for (int i = running.size() - 1; i >= 0; i--) {
            running.get(i).quit();
        }
        running.clear();
    }

    private void quit() {
        AppHost.logout(activity);
        controller.pause().stop().destroy();
    }

    /** The activity made anew, as after a configuration change. */
    MainActivity recreate() {
        return controller.recreate().get();
    }

    /** Waits until the given screen has been shown. */
    boolean await(final String screen) {
        return AppHost.await(() -> shown.contains(screen), 15000);
    }

    /** The text of the text view of that id. */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the latest toast is this text. */
    static boolean toast(final String text) {
        return AppHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The screen on top now. */
    String current() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return f == null ? null : f.getClass().getSimpleName();
    }
}
