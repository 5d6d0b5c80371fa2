/*
 * Shows one dynamic page, chosen by the DynaID and ActionParam intent extras. The loadContent
 * runnable fetches it off the main thread and renders it either as raw HTML in a WebView or as
 * native modules in a ModulePageLayout inside a ScrollView. onCreate sets up the WebView and a
 * five-cell bottom bar, shows a spinner and starts the fetch. Results reach the UI thread through
 * mHandler, and failures through loadHandler as a retry dialog. The isLoading flag is shared by
 * the fetch thread, the WebView callbacks and ReloadAll, and keeps a second fetch from starting
 * while one is in flight. onActivityResult turns child result codes into closing, reloading or
 * returning to main.
 */
package cn.ralrotra.client1063511.modulepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import cn.ralrotra.client1063511.ActionHandle;
import cn.ralrotra.client1063511.R;
import cn.ralrotra.client1063511.SimpleAdapter;
import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.main;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class ModulePageActivity extends Activity {
    /**
     * Page id from the launching intent; it stays 0 when no extras were passed.
     */
    private int DynaID;
    private String ActionParam;
    private Handler loadHandler = new Handler();
    private Handler mHandler = new Handler();
    private ScrollView scrollView;
    private ModulePageLayout modulePageLayout;
    private ProgressDialog progressDialog;
    private WebView webView;
    /**
     * Set by the fetch thread before fetching. It is cleared on failure, after native modules are
     * added, or in onPageFinished on the HTML path; ReloadAll and loadContent both check it.
     */
    private boolean isLoading = false;
    private GridView gridview;
    /**
     * Bottom bar row data: each map holds a bitmap under "ItemImage" and a label under "ItemText",
     * the keys the SimpleAdapter binds to R.id.ItemImage and R.id.ItemText.
     */
    private ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Written on the fetch thread and read later in the runnable posted to mHandler.
     */
    private Model.ModulePage modulePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modulepage);

        // When getExtras is null, DynaID and ActionParam keep their defaults (0 and null) and are
        // passed to Content.getDynaPage as such.
        if (getIntent().getExtras() != null) {
            this.DynaID = getIntent().getExtras().getInt("DynaID");
            this.ActionParam = getIntent().getExtras().getString("ActionParam");
        }

        scrollView = (ScrollView) findViewById(R.id.moduleBaseView);
        modulePageLayout = (ModulePageLayout) findViewById(R.id.modulepageView);
        webView = (WebView) findViewById(R.id.contentwebview);
        webView.setBackgroundColor(getResources().getColor(R.color.contentbg));
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, before going to the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setInitialScale(100);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Network images are blocked for the first layout and unblocked in onPageFinished, so text
        // shows before images download.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.requestFocusFromTouch();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // On a down or up event the WebView takes focus if it lacks it, so inputs in the page can
        // get the keyboard. Returning false leaves the event to the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // JavaScript alerts become a non-cancelable dialog. The page script waits until
            // confirm() is called on the JsResult, so the only button calls it; returning true
            // marks the alert as handled.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(ModulePageActivity.this).setTitle(R.string.prompt).setMessage(message)
                        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }

        });
        webView.setDownloadListener(new DownloadListener() {
            // Downloads are not fetched here: after the user confirms, the URL goes out in an
            // ACTION_VIEW intent for another app to open, and cancel does nothing.
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                new AlertDialog.Builder(ModulePageActivity.this).setIcon(R.drawable.icon32x32).setTitle(R.string.prompt)
                        .setMessage(R.string.warnstring3).setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                LogPrint.d("ZhuiDebug", "onPageStarted:" + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Each SSL error cancels the load rather than proceeding.
                handler.cancel();
            }

            // When a load finishes, images are allowed, the view is shown and isLoading is
            // cleared, which the HTML path relies on. Cookies are then synced and
            // Func.SendNetCallBack runs with the finished URL and 0.
            public void onPageFinished(WebView view, String url) {
                LogPrint.d("ZhuiDebug", "onPageFinished");
                super.onPageFinished(view, url);

                view.getSettings().setBlockNetworkImage(false);
                view.getSettings().setLoadsImagesAutomatically(true);

                view.setVisibility(View.VISIBLE);
                isLoading = false;

                CookieSyncManager.getInstance().sync();

                new Func.SendNetCallBack(ModulePageActivity.this, url, 0).execute();
            }
        });

        gridview = (GridView) findViewById(R.id.BottomBar);
        // Five columns, one per map below. Only cell 0 gets an icon (back); cells 1 to 4 hold a
        // null image and empty text as placeholders.
        gridview.setNumColumns(5);
        gridview.setColumnWidth(40);
        btnImageItem.clear();
        HashMap<String, Object> map = new HashMap<String, Object>();
        btnImageItem.add(map);
        // Each map is added to the list before it is filled; the list keeps the reference, so the
        // later puts still reach the adapter.
        map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
        map.put("ItemText", "");
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        btnImageItem.add(map1);
        map1.put("ItemImage", null);
        map1.put("ItemText", "");
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        btnImageItem.add(map2);
        map2.put("ItemImage", null);
        map2.put("ItemText", "");
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        btnImageItem.add(map3);
        map3.put("ItemImage", null);
        map3.put("ItemText", "");
        HashMap<String, Object> map4 = new HashMap<String, Object>();
        btnImageItem.add(map4);
        map4.put("ItemImage", null);
        map4.put("ItemText", "");
        SimpleAdapter saImageItems = new SimpleAdapter(this, btnImageItem, R.layout.bottom_griditem_img, new String[] { "ItemImage",
                "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
        gridview.setAdapter(saImageItems);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                // Only position 0, the back icon, reacts, and it closes the page.
                if (position == 0) {
                    finish();
                }
            }

        });
        
        // A cancelable spinner that loadContent dismisses on success or failure; cancelling it by
        // touch does not stop the fetch thread.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loadingstring1));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
        
        // A new thread keeps the blocking fetch off the UI thread.
        new Thread(loadContent).start();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // AnalyticsType is a string resource: "1" selects NdAnalytics sessions, "2" selects
        // MobileProbe, and any other value records nothing. onResume mirrors this choice.
        if (getString(R.string.AnalyticsType).equals("1")) {
            NdAnalytics.onStopSession(this);
        } else if (getString(R.string.AnalyticsType).equals("2")) {
            MobileProbe.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (getString(R.string.AnalyticsType).equals("1")) {
            NdAnalytics.onStartSession(this);
        } else if (getString(R.string.AnalyticsType).equals("2")) {
            MobileProbe.onResume(this);
        }
    }

    /**
     * Shared by onCreate, ReloadAll and the retry button; each use starts it on a fresh Thread.
     */
    private Runnable loadContent = new Runnable() {
        @Override
        public void run() {
            try {
                // A run that finds isLoading already true returns without fetching.
                if (!isLoading) {
                    isLoading = true;
                    
                    // This is the blocking fetch. It throws on failure rather than return null, so
                    // isLoading is cleared and the retry dialog shows.
                    modulePage = Content.getDynaPage(ModulePageActivity.this, DynaID, ActionParam);

                    // A null page skips rendering, but the dialog is still dismissed below.
                    if (modulePage != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Non-empty OrgHtml wins: the scroll view is hidden and the HTML
                                // is loaded with the API base URL, so relative links resolve
                                // against it. Empty OrgHtml builds the native layout instead.
                                if (!modulePage.OrgHtml.equals("")) {
                                    scrollView.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                    webView.loadDataWithBaseURL(URLParam.APIURL(ModulePageActivity.this, ""), modulePage.OrgHtml, "text/html", "utf-8", "");
                                } else {
                                    webView.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.VISIBLE);
                                    // A BGColor of 0 keeps the layout's own background.
                                    if (modulePage.BGColor != 0) {
                                        scrollView.setBackgroundColor(modulePage.BGColor);
                                    }

                                    if ((modulePage.BGIMG != null) && !modulePage.BGIMG.equals("")) {
                                        // Applied through Func.setViewBackgroundDrawable with the
                                        // BGIMG value, and started before the modules are added.
                                        new Func.setViewBackgroundDrawable(ModulePageActivity.this, scrollView, modulePage.BGIMG).execute();
                                    }
                                    
                                    modulePageLayout.addModules(modulePage);
                                    
                                    isLoading = false;
                                }
                            }
                        });
                    }

                    // Runs on the fetch thread right after posting, so the dialog can close before
                    // the posted rendering has run.
                    progressDialog.dismiss();
                }
            } catch (final Exception ex) {
                // Any exception from the fetch lands here, and its message becomes the dialog
                // text.
                ex.printStackTrace();
                isLoading = false;

                progressDialog.dismiss();

                // loadHandler was created with the activity on the UI thread, so the dialog is
                // built there and not on the fetch thread.
                loadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(ModulePageActivity.this).setIcon(R.drawable.icon32x32).setTitle(R.string.prompt)
                                .setMessage(ex.getMessage()).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // isLoading was cleared above, so this new run of the same
                                        // runnable goes ahead with the fetch.
                                        new Thread(loadContent).start();
                                    }
                                }).setNegativeButton(R.string.closeapp, new DialogInterface.OnClickListener() {
                                    // The closeapp button only finishes this activity.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ModulePageActivity.this.finish();
                                    }
                                }).show();

                    }
                });
            }
        }
    };

    /**
     * Rebuilds the page with a new spinner, removes the old native modules and fetches again.
     * While isLoading is true, the request is dropped.
     */
    private void ReloadAll() {
        if (!isLoading) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.loadingstring1));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
            
            modulePageLayout.removeAllViews();
            
            new Thread(loadContent).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ActionHandle.REQUEST_CODE is handled. Result 1 closes this page; 2 reloads it; 6 closes it
        // and passes 2 back to the caller, so a chain of these pages unwinds and its root reloads;
        // 7 returns to main, clearing the activities above it; 8 does the same and asks main to
        // reload.
        switch (requestCode) {
            case ActionHandle.REQUEST_CODE: {
                switch (resultCode) {
                    case 1: {
                        finish();
                        break;
                    }
                    case 2: {
                        ReloadAll();   
                        break;
                    }
                    case 6: {
                        setResult(2);
                        finish();
                        break;
                    }
                    case 7: {
                        // CLEAR_TOP with SINGLE_TOP brings the existing main forward and delivers
                        // this intent to it, finishing every activity above it, this page
                        // included.
                        Intent in = new Intent(this, main.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(in);
                        break;
                    }
                    case 8: {
                        Intent in = new Intent(this, main.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        in.putExtra("RELOAD", true);
                        startActivity(in);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }
}
