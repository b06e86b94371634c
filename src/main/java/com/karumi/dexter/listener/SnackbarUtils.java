/*
 * Builds and queues a Material snackbar from any view by assembling an m_2 instance directly. It
 * first walks up to a host layout and then picks the content layout from theme attributes. It
 * fills in the message, the duration and an optional action, and converts the duration into an
 * accessibility-aware timeout. Under the manager's lock it then stores that timeout, either on the
 * record already current or on the next one.
 */
package com.karumi.dexter.listener;

import G0.i_2;

import K1.f_2;
import K1.g;
import K1.k_2;
import K1.m_2;
import K1.o_2;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.R_2;
import com.google.android.material.snackbar.SnackbarContentLayout;

public class SnackbarUtils {
    public static void show(
            View view,
            String snackbarText,
            int snackbarDuration,
            String actionName,
            View.OnClickListener onClickListener,
            g unused
    ) {
        // Cari parent Coordinator/Frame yang valid untuk Snackbar
        ViewGroup contentView = null;
        // The walk stops at the first CoordinatorLayout or at the content FrameLayout. Any other
        // FrameLayout is kept as a fallback and overwritten by higher ones, so the outermost plain
        // FrameLayout wins when neither is found.
        for (View current = view; current != null; ) {
            if (current instanceof CoordinatorLayout) {
                contentView = (ViewGroup) current;
                break;
            }
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    contentView = (ViewGroup) current;
                    break;
                }
                contentView = (ViewGroup) current;
            }
            if (current != null) {
                final ViewParent parent = current.getParent();
                current = (parent instanceof View) ? (View) parent : null;
            }
        }
        if (contentView == null) {
            // Reached only when no ancestor, the view itself included, is a CoordinatorLayout or a
            // FrameLayout.
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        final Context context = contentView.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final TypedArray attributes =
                context.obtainStyledAttributes(m_2.C);
        final int snackbarButtonStyleResourceId = attributes.getResourceId(0, -1);
        final int snackbarActionBackgroundColorResId = attributes.getResourceId(1, -1);
        // Both ids are read before recycle, since a TypedArray can't be used after it is returned.
        attributes.recycle();

        // If the theme lacks either attribute (id -1), the design layout is used in place of the
        // Material one.
        final int contentLayoutId =
                (snackbarButtonStyleResourceId == -1
                        || snackbarActionBackgroundColorResId == -1)
                        ? R_2.layout.design_layout_snackbar_include
                        : R_2.layout.mtrl_layout_snackbar_include;

        final SnackbarContentLayout content =
                (SnackbarContentLayout) inflater.inflate(contentLayoutId, contentView, false);
        final m_2 snackbar = new m_2(context, contentView, content, content);

        ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getMessageView().setText(snackbarText);
        snackbar.k = snackbarDuration;

        // Tambahkan aksi jika disediakan
        if (actionName != null && onClickListener != null) {
            // Set teks dan listener aksi
            final Button action = ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getActionView();

            // This runs only when both the name and the listener are non-null. An empty name then
            // hides the button and clears B, which drops the controls flag from the timeout below.
            if (TextUtils.isEmpty(actionName)) {
                action.setVisibility(View.GONE);
                action.setOnClickListener(null);
                snackbar.B = false;
            } else {
                snackbar.B = true;
                action.setVisibility(View.VISIBLE);
                action.setText(actionName);
                action.setOnClickListener(
                        new k_2(snackbar, 0, onClickListener));
            }
        }

        // Hitung durasi tampil sesuai pengaturan aksesibilitas
        final i_2 manager = i_2.j();
        final int duration = snackbar.k;
        int timeout = -2;
        // A duration of -2 (indefinite) stays -2 without consulting accessibility settings.
        if (duration != -2) {
            final AccessibilityManager accessibilityManager = snackbar.A;
            if (Build.VERSION.SDK_INT >= 29) {
                // 1|2 marks icons and text, and 4 adds controls when an action is shown. The
                // system may return a longer time than the requested duration, for example for
                // users who asked for more time.
                timeout = accessibilityManager.getRecommendedTimeoutMillis(duration, (snackbar.B ? 4 : 0) | 3);
            } else {
                // Before API 29, an action combined with touch exploration makes the snackbar
                // indefinite; otherwise the raw duration is kept.
                timeout = snackbar.B && accessibilityManager.isTouchExplorationEnabled() ? -2 : duration;
            }
        }

        // Jadwalkan Snackbar lewat antrean manager
        final f_2 callback = snackbar.t;
        // Holding manager.c keeps the current (e) and next (f) records consistent while they are
        // read and replaced.
        synchronized (manager.c) {
            // When m accepts the callback, only the current record's timeout changes, and its
            // pending Handler messages are removed before it is passed to r.
            if (manager.m(callback)) {
                final o_2 current = (o_2) manager.e;
                current.b = timeout;
                ((Handler) manager.d).removeCallbacksAndMessages(current);
                manager.r((o_2) manager.e);
            } else {
                final o_2 next = (o_2) manager.f;
                // A next record for the same callback is updated in place rather than replaced, so
                // that callback is not queued twice.
                if (next != null && next.a.get() == callback) {
                    ((o_2) manager.f).b = timeout;
                } else {
                    manager.f = new o_2(timeout, callback);
                }
                final o_2 current = (o_2) manager.e;
                // e is cleared and s called only when nothing is current or b(current, 4) returns
                // false; otherwise the new record waits in f.
                if (current == null || !manager.b(current, 4)) {
                    manager.e = null;
                    manager.s();
                }
            }
        }
    }
}
