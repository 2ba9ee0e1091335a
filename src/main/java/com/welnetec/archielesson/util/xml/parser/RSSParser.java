/*
 * Fetches an RSS feed in the background, tells the host activity that news has arrived, then
 * downloads the news image named by the feed and shows it in an ImageView. parseRSSFeed starts
 * ParseRSSFeedTask, whose SAX listeners from AddRSSListeners fill currentMessage, link and
 * imagePath. Its onPostExecute then starts LoadURLTask, which decodes the image off the UI thread
 * and sets it on the view. Tapping the visible image opens WebViewActivity on the last parsed
 * link. Deconstruct cancels both tasks and drops the view and activity references.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welnetec.archielesson.loader.ArchieDownloadLessonActivity;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.view.homepage.homepage;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.WebViewActivity;
import com.welnetec.archielesson.view.ui.notes.Message;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class RSSParser implements View.OnTouchListener{
    private ProgressBar myProgress;

    /**
     * Set from each item's description element, so it holds the last item's value, and is appended
     * to the news base URL in onPostExecute.
     */
    private String imagePath;
    /**
     * Set from each item's link element; the touch handler passes the last item's value to
     * WebViewActivity.
     */
    private String link;

    private Message currentMessage;
    private ParseRSSFeedTask parseFeedTask;
    private LoadURLTask loadTask;

    public boolean hasData = false;

    /**
     * A weak reference, so the parser does not keep the activity alive; get() returns null once it
     * has been collected or after Deconstruct.
     */
    private WeakReference<FragmentActivity> activity;
    private ImageView newsWebView;

    // names of the XML tags
    static final String PUB_DATE = "pubDate";
    static final String DESCRIPTION = "description";
    static final String LINK = "link";
    static final String TITLE = "title";

    static final String ITEM = "item";
    static final String CHANNEL = "channel";
    static final String RSS = "rss";

    /**
     * Static, so each constructor call replaces the feed address seen by every instance.
     */
    static String feedUrlString = "https://news.example/news/androidNews.xml";

    private final URL feedUrl;

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return false;
    }

    /**
     * The URL is built once here from feedPath; a malformed path makes construction fail with a
     * RuntimeException.
     */
    public RSSParser (FragmentActivity context, ImageView imageView, String feedPath) {
        activity = new WeakReference<FragmentActivity>(context);
        newsWebView = imageView;
        feedUrlString = feedPath;
        hasData = false;

        newsWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // The image is hidden before the web view opens, and returning false leaves
                // further touch handling to the view.
                if (newsWebView.getVisibility() == View.VISIBLE) {
                    newsWebView.setVisibility(View.INVISIBLE);
                    Intent m_intent = new Intent(activity.get(), WebViewActivity.class);
                    m_intent.putExtra("path", link);
                    activity.get().startActivity(m_intent);
                }
                return false;
            }
        });

        try {
            feedUrl = new URL(feedUrlString);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }


    public void AddRSSListeners(RootElement root){
        // Each finished item is copied into this local list, so that later items, which overwrite
        // the shared currentMessage, do not change earlier entries.
        final List<Message> messages = new ArrayList<Message>();

        final Element item = root.getChild(CHANNEL).getChild(ITEM);
        item.setEndElementListener(new EndElementListener(){
            @Override
            public void end() {
                // currentMessage is created in parseRSSFeed, so the listeners need that call to
                // have run first.
                messages.add(currentMessage.copy());
            }
        });

        item.getChild(TITLE).setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                currentMessage.setTitle(body);
            }
        });

        item.getChild(LINK).setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                link = body;
                currentMessage.setLink(body);
            }
        });

        // this is image link
        item.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                imagePath = body;
                currentMessage.setDescription(body);
            }
        });

        item.getChild(PUB_DATE).setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                // Saves each item's publication date to the homepage progress store under
                // "pubDate"; the last item parsed ends up stored.
                homepageProgressUtil.setString("pubDate", body);
                currentMessage.setDate(body);
            }
        });
    }

    public void parseRSSFeed() {
        // A fresh message is created on each call, because the item listeners write into this
        // field.
        currentMessage = new Message();
        myProgress = new ProgressBar(activity.get());
        myProgress.setIndeterminate(true);

        parseFeedTask = new ParseRSSFeedTask();
        // The passed string is not read by the task; doInBackground opens the feedUrl built in the
        // constructor.
        parseFeedTask.execute(feedUrlString);
    }

    class ParseRSSFeedTask extends AsyncTask<String, Void, Message>
    {
        @Override
        protected Message doInBackground(String... urlStrings)
        {
            try{
                RootElement root = new RootElement(RSS);
                AddRSSListeners(root);

                try {
                    URLConnection conn = feedUrl.openConnection();
                    InputStream RSSInputStream = conn.getInputStream();
                    // Parsing drives the listeners registered by AddRSSListeners, which fill
                    // currentMessage, link and imagePath as each item closes.
                    Xml.parse(RSSInputStream, Xml.Encoding.UTF_8, root.getContentHandler());

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                // The outer catch swallows the rethrown failure, so a network or parse error
                // returns null instead of crashing the background thread.
                return currentMessage;
            } catch (Exception e) {}

            return null;
        }

        @Override
        protected void onPostExecute(Message feed)
        {
            // Only a homepage or an ArchieDownloadLessonActivity is notified; any other host gets
            // no callback. The image load below starts in every case.
            if (activity.get() instanceof homepage) ((homepage) activity.get()).MarkNewRSSNews();
            else if (activity.get() instanceof ArchieDownloadLessonActivity) ((ArchieDownloadLessonActivity) activity.get()).setRSSNews();
            loadTask = new LoadURLTask();
            loadTask.execute("https://news.example/news/" + imagePath);
        }
    }

    class LoadURLTask extends AsyncTask<String, Void, Message>
    {
        Bitmap newsImage;

        @Override
        protected Message doInBackground(String... urlStrings) {
            // The bitmap is loaded on the background thread and kept in a field so that
            // onPostExecute or onCancelled can use it.
            newsImage = ImageUtil.LoadImage(urlStrings[0], activity.get());

            return null;
        }

        @Override
        protected void onPostExecute(Message feed)
        {
            newsWebView.setImageBitmap(newsImage);
        }

        @Override
        protected void onCancelled(Message result) {
            // On cancellation the decoded bitmap is recycled, since it will never be shown.
            if (newsImage != null){
                newsImage.recycle();
                newsImage = null;
            }
        }
    }

    public void Deconstruct() {
        // The view is released and the references are dropped before the tasks are cancelled with
        // interruption allowed.
        activity = null;

        if (newsWebView != null) {ImageUtil.ReleaseImageView(newsWebView); newsWebView = null;}
        currentMessage = null;
        myProgress = null;

        if (parseFeedTask != null) {parseFeedTask.cancel(true); parseFeedTask = null;}
        if (loadTask != null) {loadTask.cancel(true); loadTask = null;}
    }

}
