/*
 * Static helpers that run NotificationAdapter operations, each doing nothing or returning null
 * when the adapter is null. addItem and removeItem go through the adapter and so send their own
 * notify calls. addItemList, removeItemList, updateStatusList and initList edit or replace the
 * list directly with no notify, so callers follow them with notifyDataSetChanged or
 * notifyItemChanged to refresh the view.
 */
package com.symedor.signply.Adapter;

import android.os.Parcelable;

import com.symedor.signply.Model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

public class NotificationOperation  {

    /**
     * The cast is unchecked and returns the adapter's own list; it throws ClassCastException if
     * the list set on the adapter is not an ArrayList.
     */
    public static ArrayList<? extends Parcelable> getNotificationModelListParcelable(NotificationAdapter instance){
        if (instance != null){
            return (ArrayList<? extends Parcelable>) instance.getNotificationModelList();
        }

        return null;
    }

    /**
     * A null list is ignored, so the adapter keeps its current one.
     */
    public static void setNotificationModelList(NotificationAdapter instance, List<NotificationModel> notificationModelList){
        if (instance != null && notificationModelList != null){
            instance.setNotificationModelList(notificationModelList);
        }
    }

    public static void notifyDataSetChanged(NotificationAdapter instance){
        if (instance != null){
            instance.notifyDataSetChanged();
        }
    }

    public static void addItem(NotificationAdapter instance, NotificationModel item){
        if (instance != null && item != null){
            instance.addItem(item);
        }
    }

    public static List<NotificationModel> getNotificationModelList(NotificationAdapter instance){
        if (instance != null){
            return instance.getNotificationModelList();
        }

        return null;
    }

    public static void removeItem(NotificationAdapter instance, int position){
        if (instance != null){
            instance.removeItem(position);
        }
    }

    public static void notifyItemChanged(NotificationAdapter instance, int position){
        if (instance != null){
            instance.notifyItemChanged(position);
        }
    }

    /**
     * A null position list clears everything. Otherwise positions are removed from the last entry
     * back, so with ascending input each removal leaves earlier indices unshifted: [1, 3] removes
     * 3 and then 1.
     */
    public static void removeListItem(NotificationAdapter instance, ArrayList<Integer> positionLIst){
        if (instance != null){

            if (positionLIst == null) {
                instance.getNotificationModelList().clear();
                instance.notifyDataSetChanged();
            } else {
                for (int i = positionLIst.size() - 1; i >= 0; i--) {
                    instance.removeItem(positionLIst.get(i));
                }
            }
        }
    }

    /**
     * Appends without any notify, so the view does not show the item yet.
     */
    public static void addItemList(NotificationAdapter instance, NotificationModel item){
        if (instance != null && item != null){
            instance.getNotificationModelList().add(item);
        }
    }

    public static void removeItemList(NotificationAdapter instance, int position){
        if (instance != null){
            instance.getNotificationModelList().remove(position);
        }
    }

    /**
     * The position must exist in the list; a null status is ignored.
     */
    public static void updateStatusList(NotificationAdapter instance, int position, String newStatus){
        if (instance != null && newStatus != null){
            instance.getNotificationModelList().get(position).setStatus(newStatus);
        }
    }

    /**
     * Installs a fresh empty list with no notify.
     */
    public static void initList(NotificationAdapter instance){
        if (instance != null){
            instance.setNotificationModelList(new ArrayList<>());
        }
    }
}
