/*
 * Decides whether the app, rather than the WebView, handles a URL load for a HybridContainer, and
 * forwards page start, finish, title and error events to the container. A URL goes first to the
 * base client, then to per-scheme handlers that launch outside apps, then to each
 * IWebClientDelegate found by ServiceLoader, and finally to the container. The first one that
 * claims the URL stops the chain.
 */
package com.garmetro.garvilix.hybrid.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.didi.onehybrid.container.FusionWebViewClient;
import com.didichuxing.foundation.spi.ServiceLoader;
import com.garmetro.garvilix.hybrid.module.HybridContainer;
import com.garmetro.garvilix.hybrid.util.AppUtil;

import java.util.Iterator;
import java.util.List;

public class CFWebViewClient extends FusionWebViewClient {
    private final HybridContainer mContainer;


    public CFWebViewClient(HybridContainer container) {
        super(container);
        mContainer = container;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (super.shouldOverrideUrlLoading(view, url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        switch (scheme) {
            case "alipays":
                List<String> segments = uri.getPathSegments();
                if (segments == null || segments.isEmpty()) {
                    return false;
                }

                Iterator<String> iter = segments.iterator();
                // Only URLs whose first two path segments are platformapi and startapp, in any
                // case, are handled; other URLs of this scheme, and any launch that throws, fall
                // through to the delegates.
                if (iter.hasNext() && "platformapi".equalsIgnoreCase(iter.next())
                        && iter.hasNext() && "startapp".equalsIgnoreCase(iter.next())) {
                    try {
                        // When the target app is installed the URL is sent to it as a VIEW intent;
                        // otherwise the WebView loads a fixed web page in its place, and either
                        // way the load is claimed.
                        if (AppUtil.isInstalledApp(mContainer.getActivity(), "com.eg.android.AlipayGphone")) {
                            mContainer.getActivity().startActivity(new Intent(
                                    Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            view.loadUrl("https://ds.alipay.com/?nojump=true");
                        }
                        return true;
                    } catch (Exception ignore) {}
                }
                break;
            case "mailto":
                try {
                    // ACTION_SENDTO hands the address to a mail app; if no activity takes it, the
                    // exception is swallowed and the URL goes on down the chain.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    mContainer.getActivity().startActivity(intent);
                    return true;
                } catch (Exception ignore) {}
                break;
            case "tel":
                try {
                    // ACTION_DIAL opens the dialer with the number filled in, without placing the
                    // call.
                    mContainer.getActivity().startActivity(new Intent(Intent.ACTION_DIAL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } catch (Exception ignore) {}
                break;
            case "didipasnger":
                // This scheme and the next are always claimed: the app is launched if its package
                // is installed, and otherwise the URL is dropped, so the WebView never tries to
                // load it.
                if (AppUtil.isInstalledApp(mContainer.getActivity(), "com.sdu.didi.psnger")) {
                    try {
                        mContainer.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception ignore) {}
                }
                return true;
            case "weixin":
                if (AppUtil.isInstalledApp(mContainer.getActivity(), "com.tencent.mm")) {
                    try {
                        mContainer.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception ignore) {}
                }
                return true;
            default:
        }

        // Each delegate is asked in load order, and the first to return true claims the URL.
        for (IWebClientDelegate delegate : ServiceLoader.load(IWebClientDelegate.class)) {
            if (delegate.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
        }
        // When nothing else claims the URL, the container decides, and false lets the WebView load
        // it.
        return mContainer.shouldOverrideUrlLoading(url);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
        return super.shouldInterceptRequest(view, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mContainer.onPageStart(url);
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        mContainer.onPageFinished(url);


        // The title is read again after load with the same htm/html filter used for received
        // titles, so a page whose title arrived earlier may be reported twice.
        String title = webview.getTitle();
        if (TextUtils.isEmpty(title) || title.endsWith("htm") || title.endsWith("html")) {
            return;
        }
        mContainer.onReceivedTitle(title);
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The container takes the failing URL first, then the code and the description.
        mContainer.onReceiveError(failingUrl, errorCode, description);
    }
}
