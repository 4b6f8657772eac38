package ca.valdetro.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.adapters.TmnTabsAdapter;

/** Steps the catalogue tests share: open a tab, wait for a list, read texts, follow an intent. */
final class Screens {

    private Screens() {
    }

    /** Opens a screen with its requests held, stops it before any answers, then lets the requests run. */
    static <T extends Activity> ActivityController<T> stoppedWhileLoading(Supplier<ActivityController<T>> open) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<T> screen;
        try {
            screen = open.get().pause().stop();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        return screen;
    }

    /** The launcher on this tab, stopped before its requests answered and started again. */
    static HomeActivity homeStoppedWhileLoading(int tab) {
        ActivityController<HomeActivity> home = stoppedWhileLoading(() -> {
            ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class).setup();
            ((ViewPager) started.get().findViewById(R.id.pager)).setCurrentItem(tab, false);
            return started;
        });
        return home.restart().start().resume().get();
    }

    static HomeActivity home(int tab) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppTestCase.idleFor(100);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(tab, false);
        AppTestCase.idleFor(100);
        return home;
    }

    /** The launcher's shown tab page. */
    static View page(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.pager);
        return ((Fragment) ((TmnTabsAdapter) pager.getAdapter()).getCurrentVisibleItem()).getView();
    }

    /** The list with this id on the shown page of the launcher, once it has rows. */
    static View rows(HomeActivity home, int id) throws InterruptedException {
        return rows(page(home), id);
    }

    /** The list (an AdapterView or a horizontal list) with this id under the view, once it has rows. */
    static View rows(View root, int id) throws InterruptedException {
        View[] list = new View[1];
        AppTestCase.idleUntil("rows of " + root.getResources().getResourceEntryName(id), () -> {
            list[0] = shown(root, id);
            return list[0] != null && adapter(list[0]) != null && adapter(list[0]).getCount() > 0;
        });
        return list[0];
    }

    static Adapter adapter(View list) {
        return list instanceof AdapterView ? ((AdapterView<?>) list).getAdapter()
                : ((it.sephiroth.android.library.widget.AdapterView<?>) list).getAdapter();
    }

    /** Taps a row of the list. */
    static void tap(View list, int position) {
        if (list instanceof AdapterView) {
            ((AdapterView<?>) list).performItemClick(adapter(list).getView(position, null, (ViewGroup) list), position, position);
        } else {
            ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(position).performClick();
        }
    }

    /** Taps a button of a row of the list. */
    static void tap(View list, int position, int button) {
        adapter(list).getView(position, null, (ViewGroup) list).findViewById(button).performClick();
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a row of the list shows. */
    static List<String> row(View list, int position) {
        return texts(adapter(list).getView(position, null, (ViewGroup) list));
    }

    /** Every visible text under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The next screen the activity started, checked to be of that class. */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
