package com.symedor.signply.Adapter;

import android.os.Parcelable;

import com.symedor.signply.Model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Static wrappers that call NotificationOperation while holding the monitor of
 * NotificationOperation.class. Because this monitor is one object for the whole process, calls
 * made through these wrappers run one at a time, even when they target different adapters. Each
 * wrapper passes its arguments on unchanged and returns whatever NotificationOperation returns.
 * The lock covers only the forwarded call: after a getter returns, any later use of its result
 * happens outside the lock. Code that calls NotificationOperation directly without locking on the
 * same class object is not serialized with these wrappers.
 */
public class NotificationAccess {

    public static ArrayList<? extends Parcelable> getNotificationModelListParcelable(NotificationAdapter notificationAdapter) {
        // Both getters lock the same class-wide monitor as the writers, so a read cannot overlap
        // an add or remove made through this class.
        synchronized (NotificationOperation.class) {
            return NotificationOperation.getNotificationModelListParcelable(notificationAdapter);
        }
    }

    public static void setNotificationModelList(NotificationAdapter notificationAdapter, List<NotificationModel> notificationModelList) {
        synchronized (NotificationOperation.class) {
            NotificationOperation.setNotificationModelList(notificationAdapter, notificationModelList);
        }
    }

    public static void notifyDataSetChanged(NotificationAdapter notificationAdapter) {
        synchronized (NotificationOperation.class) {
            NotificationOperation.notifyDataSetChanged(notificationAdapter);
        }
    }

    public static void addItem(NotificationAdapter notificationAdapter, NotificationModel notificationModel) {
        synchronized (NotificationOperation.class) {
            NotificationOperation.addItem(notificationAdapter, notificationModel);
        }
    }

    public static List<NotificationModel> getNotificationModelList(NotificationAdapter notificationAdapter) {
        synchronized (NotificationOperation.class) {
            return NotificationOperation.getNotificationModelList(notificationAdapter);
        }
    }

    public static void removeItem(NotificationAdapter notificationAdapter, int position) {
        synchronized (NotificationOperation.class) {
            NotificationOperation.removeItem(notificationAdapter, position);
        }
    }

    public static void notifyItemChanged(NotificationAdapter notificationAdapter, int position) {
        synchronized (NotificationOperation.class) {
            NotificationOperation.notifyItemChanged(notificationAdapter, position);
        }
    }

    /**
     * The whole list of positions is handled in one locked call, so no other wrapped operation can
     * run between the individual removals.
     */
    public static void removeListItem(NotificationAdapter notificationAdapter, ArrayList<Integer> positionList) {
        synchronized (NotificationOperation.class) {
            NotificationOperation.removeListItem(notificationAdapter, positionList);
        }
    }

    public static void addItemList(NotificationAdapter notificationAdapter, NotificationModel notificationModel) {
        synchronized (NotificationOperation.class) {
            NotificationOperation.addItemList(notificationAdapter, notificationModel);
        }
    }

    public static void removeItemList(NotificationAdapter notificationAdapter, int position) {
        synchronized (NotificationOperation.class) {
            NotificationOperation.removeItemList(notificationAdapter, position);
        }
    }

    public static void updateStatusList(NotificationAdapter notificationAdapter, int document_type, String documentStatus) {
        synchronized (NotificationOperation.class) {
            NotificationOperation.updateStatusList(notificationAdapter, document_type, documentStatus);
        }
    }

    /**
     * Initialization is serialized too, so it cannot interleave with adds or removes made through
     * this class.
     */
    public static void initList(NotificationAdapter notificationAdapter) {
        synchronized (NotificationOperation.class) {
            NotificationOperation.initList(notificationAdapter);
        }
    }
}
