/*
 * Base activity that sets up a full-screen window, puts the display size in landscape order, and
 * shows a drawable named logo as a splash before any other content. Both setContentView and
 * addContentView go through onContentViewAdded. While the splash is still in the window, a new
 * view is added beside it, the splash is raised above it, and a SplashHider posted one second
 * later removes it. The class also supplies a lazily created AbsoluteLayout and download backend,
 * manifest meta-data lookup, storage paths with hand-built fallbacks, and URL opening that returns
 * 0 or -1.
 */
package com.obvalio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Locale;

public class KDActivity extends Activity {
    protected static final int MAIN_VIEW_ID = 0;
    protected static final int SPLASH_VIEW_ID = 1;

    /**
     * Filled in onCreate and then rewritten so that widthPixels is the longer side and
     * heightPixels the shorter, whatever the orientation at launch.
     */
    protected final DisplayMetrics m_DisplayMetrics = new DisplayMetrics();
    protected final Handler m_Handler = new Handler();

    private AbsoluteLayout m_AbsoluteLayout;
    private DownloadBackend m_DownloadManager;

    @Override
    public void addContentView(View view, LayoutParams params) {
        if (!onContentViewAdded(view, params)) {
            super.addContentView(view, params);
        }
    }

    /**
     * Returns null when the package has no logo drawable, and onCreate then installs no splash.
     * Manifest meta-data KD_SPLASH_FILL set to true stretches the image over the whole view with
     * FIT_XY.
     */
    protected View createSplash() {
        View splash = null;
        int splashId = getResources().getIdentifier("drawable/logo", null, getPackageName());
        if (splashId != 0) {
            ImageView splashView = new ImageView(this);
            splashView.setImageResource(splashId);
            splashView.setId(SPLASH_VIEW_ID);
            String fillSplash = getMetaDataString("KD_SPLASH_FILL");
            if (fillSplash != null && Boolean.parseBoolean(fillSplash)) {
                splashView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            splash = splashView;
        }
        return splash;
    }

    /**
     * Created on first use and added once over the current content, and later calls return the
     * same instance. Because it goes through addContentView, adding it while the splash is up also
     * starts hiding the splash.
     */
    AbsoluteLayout getAbsoluteLayout() {
        if (m_AbsoluteLayout == null) {
            m_AbsoluteLayout = new AbsoluteLayout(this);
            addContentView(m_AbsoluteLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.FILL));
        }
        return m_AbsoluteLayout;
    }

    /**
     * Cached after the first call. The system download service, wrapped in an adapter, is
     * preferred, and the content-provider backend is used only when getSystemService returns null.
     */
    DownloadBackend getDownloadManager() {
        if(m_DownloadManager == null) {
            Object dm = getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm != null) {
                m_DownloadManager = new DownloadManagerAdapter(dm);
            }
        }
        if (m_DownloadManager == null) {
            m_DownloadManager = new ContentProviderDownloadManager(this);
        }
        return m_DownloadManager;
    }

    /**
     * Reads this activity's own manifest meta-data and returns the value's toString, so a boolean
     * entry comes back as "true" or "false". Returns null when the key is missing, the activity
     * has no meta-data, or the component lookup fails.
     */
    String getMetaDataString(String name) {
        String value = null;
        PackageManager pm = getPackageManager();
        try {
            ActivityInfo info = pm.getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA);
            if(info.metaData != null) {
                Object metaValue = info.metaData.get(name);
                if(metaValue != null) {
                    value = metaValue.toString();
                }
            }
        } catch (NameNotFoundException e) {
        }
        return value;
    }

    protected void hideSplash(View splash) {
        // The delay keeps the splash on screen for one second above the newly added view before
        // the hider runs.
        m_Handler.postDelayed(new SplashHider(this, splash), 1000);
    }

    /** Returns the absolute path to the external data files directory. */
    String kdGetExternalDataPath() {
        String path;
        try {
            // getExternalFilesDir can return null when external storage is unavailable. The
            // exception that follows, like any other, selects the hand-built path below.
            path = getExternalFilesDir(null).getAbsolutePath();
        } catch (Throwable t) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files/";
        }
        return path;
    }

    /** Returns the absolute path to the internal cache directory. */
    String kdGetInternalCachePath() {
        String path;
        try {
            path = getCacheDir().getAbsolutePath();
        } catch (Throwable t) {
            path = Environment.getDataDirectory().getAbsolutePath() + "/data/" + getPackageName() + "/cache/";
        }
        return path;
    }

    /** Returns the absolute path to the internal data files directory. */
    String kdGetInternalDataPath() {
        String path;
        try {
            path = getFilesDir().getAbsolutePath();
        } catch (Throwable t) {
            path = Environment.getDataDirectory().getAbsolutePath() + "/data/" + getPackageName() + "/files/";
        }
        return path;
    }

    /** Returns the current locale. */
    String kdGetLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * Opens the specified URL.
     * @param url the URL to open.
     * @return zero if the URL was successfully opened.
     */
    int kdOpenURL(String url) {
        // Any exception becomes -1, including one from startActivity when no app handles the
        // intent.
        int result = 0;
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A URL without a scheme gives a null scheme here, so this line throws and the method
            // returns -1.
            if (uri.getScheme().equals("mailto")) {
                String body = StringUtil.getUrlParameter(url, "body");
                // Only a mailto link whose body parameter begins with <html> becomes an
                // ACTION_SEND chooser, with the body rendered by Html.fromHtml. Every other mailto
                // link stays a plain ACTION_VIEW.
                if (body != null && body.startsWith("<html>")) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_EMAIL, getUrlAddresses(url, "to"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, StringUtil.getUrlParameter(url, "subject"));
                    intent.putExtra(Intent.EXTRA_CC, getUrlAddresses(url, "cc"));
                    intent.putExtra(Intent.EXTRA_BCC, getUrlAddresses(url, "bcc"));
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
                    intent = Intent.createChooser(intent, null);
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /** Mail apps read recipients as an array; a missing parameter stays null. */
    private static String[] getUrlAddresses(String url, String name) {
        String addresses = StringUtil.getUrlParameter(url, name);
        // The whole parameter becomes a single array element and is not split into several
        // addresses.
        return addresses != null ? new String[] { addresses } : null;
    }

    /**
     * Returns true when it has added the view itself, which tells the caller to skip the normal
     * path. When no splash view is found, as on the first setContentView from onCreate, it returns
     * false so the splash is installed the normal way.
     */
    protected boolean onContentViewAdded(View view, LayoutParams params) {
        if (view != null) {
            View splash = findViewById(SPLASH_VIEW_ID);
            if (splash != null) {
                super.addContentView(view, params);
                splash.bringToFront();
                hideSplash(splash);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Toast.makeText(this, "Exclusive Release @ Example-Board\n* ~sample~user~ *", Toast.LENGTH_LONG).show();
        
        // Example: a portrait screen of 480 by 800 gives widthPixels 800 and heightPixels 480. On
        // API levels 11 and 12 the height then drops by 48, to 432.
        getWindowManager().getDefaultDisplay().getMetrics(m_DisplayMetrics);
        int width = m_DisplayMetrics.widthPixels;
        int height = m_DisplayMetrics.heightPixels;
        m_DisplayMetrics.widthPixels = Math.max(width, height);
        m_DisplayMetrics.heightPixels = Math.min(width, height);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) {
            m_DisplayMetrics.heightPixels -= 48;
        }

        // Window features must be requested before any content is set, so these steps run before
        // the splash is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View splash = createSplash();
        if(splash != null) {
            setContentView(splash);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        if (!onContentViewAdded(view, params)) {
            super.setContentView(view, params);
        }
    }
}
