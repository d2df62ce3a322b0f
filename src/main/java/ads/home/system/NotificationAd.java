/*
 * Receives the repeating broadcast scheduled by setAlarm. On each broadcast it starts AdActivity,
 * then fetches a notification ad from the promotion server in a background task. It posts a
 * notification only when either text field is longer than two characters, the package named by url
 * is not installed and the server left the ad on. Tapping the notification opens that package's
 * store page. setAlarm and cancelAlarm build the same intent with request code 0, so cancelAlarm
 * removes the alarm setAlarm created.
 */
package ads.home.system;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.tellazo.keypad.lock.screen.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAd extends BroadcastReceiver{

    /**
     * These fields hold the latest server reply, which loadData fills and the background task
     * reads.
     */
    Boolean on = true;
    String title = "", text = "", text_2="", url = "", icon = "";
    String myUserKey = "";

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {

            Intent i = new Intent(context, AdActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                // permitAll lifts StrictMode restrictions for the calling thread. It is applied
                // only above GINGERBREAD, where StrictMode exists.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                        .build();
                StrictMode.setThreadPolicy(policy);
            }

            // The server is asked off the main thread, so a slow network can't stall the receiver.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        loadData(context);

                        // An ad counts as present only when a text field has at least three
                        // characters: "Hi" (2) fails, "Hey" (3) passes.
                        if(text.length() > 2 || text_2.length() > 2)
                        {
                            showLogs();
                            // url holds a package name, and no notification is posted if that app
                            // is already installed.
                            if(!packageexist(url, context))
                            {
                                if(on)
                                {
                                    makenotification(context);
                                    Log.i("alarm", "send notification");
                                }
                            }
                        }
                    }catch(Exception e){
                    }
                    return null;
                }
            }.execute();
        }catch(Exception e){
        }

    }

    private void showLogs()
    {
        Log.d("on", Boolean.toString(on));
        Log.d("title", title);
        Log.d("text", text);
        Log.d("icon", icon);
        Log.d("url", url);
    }

    /**
     * The first broadcast fires immediately, and RTC_WAKEUP wakes the device. With hours = 6 the
     * interval is 6 × 3,600,000 = 21,600,000 ms. Because the PendingIntent is the same, calling
     * this again replaces the earlier alarm.
     */
    public void setAlarm(Context context, int hours)
    {
        AlarmManager am =( AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, NotificationAd.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR * hours, pi);
        Log.e("tag","startalarm");
    }

    public void cancelAlarm(Context context)
    {
        Intent intent = new Intent(context, NotificationAd.class);
        // Matches setAlarm's intent and request code 0, so this PendingIntent equals the scheduled
        // one and cancel removes it.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Same exact-match scan as in DialogAd. It returns false when no installed package matches.
     */
    private boolean packageexist(String targetPackage, Context context)
    {
        boolean found = false;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm
                .getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages)
        {
            if (packageInfo.packageName.equals(targetPackage))
            {
                found = true;
                break;
            }
        }
        return found;
    }

    private void makenotification(Context context) {

        // url is a package name, and it becomes the target of the store deep link.
        String paczka = "market://details?id=" + url;
        int nicon;
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Maps the names ad1 to ad7 to bundled drawables. Any other value, including a reply
        // without icon, falls back to ad8.
        if(icon.equals("ad1"))
            nicon = R.drawable.ad1;
        else if(icon.equals("ad2"))
            nicon = R.drawable.ad2;
        else if(icon.equals("ad3"))
            nicon = R.drawable.ad3;
        else if(icon.equals("ad4"))
            nicon = R.drawable.ad4;
        else if(icon.equals("ad5"))
            nicon = R.drawable.ad5;
        else if(icon.equals("ad6"))
            nicon = R.drawable.ad6;
        else if(icon.equals("ad7"))
            nicon = R.drawable.ad7;
        else
            nicon = R.drawable.ad8;

        // text serves as the ticker, while title and text_2 form the expanded entry.
        Notification notify = new Notification(nicon, text, System.currentTimeMillis());
        Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(paczka));
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
        notify.setLatestEventInfo(context, title,text_2, pending);
        // FLAG_AUTO_CANCEL removes the notification when it is tapped. The fixed id 0 makes each
        // new ad replace the previous one.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(0, notify);

    }

    /**
     * Same meta-data lookup and server query as the other ad classes, with every failure ignored.
     * A JSONException leaves the fields after the failing key unchanged, and the constant 0 it
     * returns is not used by the caller.
     */
    private int loadData(Context context)
    {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get("user_key");
            myUserKey = value.toString();
        }
        catch (PackageManager.NameNotFoundException e) {} catch (NullPointerException e) {
        }
        JSONObject json = RestClient.get("http://promo-server.example/inzynierka/ads/notification.php?id=" + context.getPackageName() + "&user=" + myUserKey);

        try {
            if(json != null){

                if(json.getInt("on") == 1)
                    on = true;
                else on = false;

                title = json.getString("title");
                text = json.getString("text");
                text_2 = json.getString("text_2");
                icon = json.getString("icon");
                url = json.getString("url");

            }

        } catch (JSONException e) {
        }
        return 0;
    }
}
