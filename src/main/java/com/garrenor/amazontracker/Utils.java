package com.garrenor.amazontracker;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for scheduling the price check job, hiding the keyboard, and converting prices
 * between text and numbers in the locale of the chosen Amazon country.
 */
public class Utils {

    public static final String SELECTED_LANGUAGE = "selected_language";

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Splits decimal hours into "HH:MM:SS". Example: 1.5 gives mins (int) 90 % 60 = 30 and secs
     * (int) 5400 % 60 = 0, so "01:30:00". The casts truncate, so fractions of a second are
     * dropped.
     */
    public static String convertHours(double time) {
        int mins = (int) (time * 60) % 60;
        int secs = (int) (time * 3600) % 60;
        return String.format("%02d:%02d:%02d", (int) time, mins, secs);
    }

    /**
     * Schedules a one-off job, not a periodic one. Each run of TestJobService calls this again to
     * set up the next run.
     */
    public static void scheduleJob(Context context) {
        Log.i("mytag", "inside schedule job in utils");
        // we need to do it only if the job is not already scheduled.
        if (isJobServiceOn(context)) {
            Log.i("mytag", "Job is already scheduled, so return");
            return;
        }
        // check if there is any product with active reminder.
        DbHelper dbHelper = new DbHelper(context);
        ArrayList<Product> products = dbHelper.getAllScheduledProducts();
        // No product wants reminders, so every job this app has scheduled is cancelled.
        if (products.size() == 0) {
            cancelAllJobs(context);
            Log.i("mytag", "No need to schedule job because no product has a reminder");
            return;
        }
        Log.i("mytag", "Job is not schedule previously so schedule it now");
        ComponentName jobService = new ComponentName(context, TestJobService.class);
        // The fixed id 0 means a new schedule replaces a job with the same id instead of adding a
        // second one. 55 * 60 * 1000 = 3,300,000 ms and 2 * 60 * 60 * 1000 = 7,200,000 ms, so the
        // job runs between 55 minutes and 2 hours after scheduling.
        JobInfo.Builder builder = new JobInfo.Builder(0, jobService)
                .setMinimumLatency(55 * 60 * 1000) // wait at least 55 minutes before job starts
                .setOverrideDeadline(2 * 60 * 60 * 1000) // maximum time the job can be delayed.
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) // require network
                .setRequiresCharging(false);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = jobScheduler.schedule(builder.build());
        // store the result of scheduling in sharedpreferences to check later whether the job is pending.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("MY_JOB_ID", jobId).apply();
    }

    /**
     * A stored 0 counts as not scheduled without asking the scheduler. Any other stored value must
     * match the id of a pending job.
     */
    private static boolean isJobServiceOn(Context context) {
        int jobId = PreferenceManager.getDefaultSharedPreferences(context).getInt("MY_JOB_ID", 0);
        if (jobId == 0) {
            return false;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean hasBeenScheduled = false;
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobId) {
                hasBeenScheduled = true;
                break;
            }
        }
        return hasBeenScheduled;
    }

    /**
     * Cancels every job this app has scheduled, not only the price check job.
     */
    public static void cancelAllJobs(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
    }


    /**
     * return the locale from the selected amazon country.
     * @param context is used to get the selected country.
     * @return the locale of the selected country
     */
    public static Locale getLocale(Context context) {
        // get the selected country from the shared preferences.
        String countryValue = PreferenceManager.getDefaultSharedPreferences(context).getString("amazon_country", "");
        // The two arrays are parallel: the value at index i of country_values pairs with the name
        // at index i of country_names, so both must keep the same order and length.
        String[] countryArray = context.getResources().getStringArray(R.array.country_names);
        String[] countryValueArray = context.getResources().getStringArray(R.array.country_values);
        // convert the values to list, to further get the index of the country values, this index will be used on the country array to retrieve
        // the actual name of the country.
        List<String> countryValuesList = Arrays.asList(countryValueArray);
        List<String> countryList = Arrays.asList(countryArray);
        // the value returned comes from values array in the format of the country from the amazon url. so we find the real name by finding the index that will be used to find the corresponding real value in the countryArray.
        String country = countryList.get(countryValuesList.indexOf(countryValue));
        Locale selectedCountry;
        // The cases match the English names in country_names. A name not listed falls back to
        // Locale.US.
        switch (country) {
            case "United States":
                selectedCountry = Locale.US;
                break;
            case "Canada":
                selectedCountry = Locale.CANADA;
                break;
            case "United Kingdom":
                selectedCountry = Locale.UK;
                break;
            case "Germany":
                selectedCountry = Locale.GERMANY;
                break;
            case "Italy":
                selectedCountry = Locale.ITALY;
                break;
            case "France":
                selectedCountry = Locale.FRANCE;
                break;
            case "Brazil":
                selectedCountry = new Locale("pt", "BR");
                break;
            case "Japan":
                selectedCountry = Locale.JAPAN;
                break;
            case "Netherlands":
                selectedCountry = new Locale("nl", "NL");
                break;
            case "Spain":
                selectedCountry = new Locale("es", "ES");
                break;
            case "China":
                selectedCountry = Locale.CHINA;
                break;
            case "India":
                selectedCountry = new Locale("en", "IN");
                break;
            case "Australia":
                selectedCountry = Locale.US;
                break;
            case "Mexico":
                selectedCountry = new Locale("es", "MX");
                break;
             default:
                 selectedCountry = Locale.US;
        }
        return selectedCountry;
    }

    public static double currencyToDouble(Context context, String currency) {
        // Example: with Locale.US, "$1,234.56" parses to 1234.56.
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(getLocale(context));
        // Stays 0 when both parse attempts fail.
        double number = 0;
        try {
            number = currencyFormatter.parse(currency).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                // some locales separate currency and number with a non-breaking space, so retry with normal spaces replaced.
                number = currencyFormatter.parse(currency.replace(" ", "\u00a0")).doubleValue();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return number;
    }

    public static String doubleToCurrency(Context context, double value) {
        // Example: with Locale.US, 12.5 becomes "$12.50". Target prices are stored in this form
        // and read back with currencyToDouble.
        return NumberFormat.getCurrencyInstance(getLocale(context)).format(value);
    }

    /**
     * Accepts only a well-formed URL whose host contains the country value from preferences. It
     * shows toasts, so it must be called on the main thread.
     */
    public static boolean isLinkValid(Context context, String link) {
        String host;
        try {
            URL url = new URL(link);
            // get the host of the url to check it against the amazon country in the preference.
            host = url.getHost();
            String websiteFromPreference = PreferenceManager.getDefaultSharedPreferences(context).getString("amazon_country", "");
            Log.i("mytag", "amazon country: " + websiteFromPreference);
            // ensure that the link it is from the correct country.
            if (host.contains(websiteFromPreference)) {
                return true;
            } else {
                Toast.makeText(context, "Link must be from " + websiteFromPreference, Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // if invalid URL then return false.
            Toast.makeText(context, "Invalid URL", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

}
