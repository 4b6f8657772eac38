/*
 * Downloads a SMIL document over HTTP and maps it into Java objects, running the network and
 * parsing work on an AsyncTask background thread. doInBackground takes the URL, loadXmlFromNetwork
 * opens it through downloadUrl, and Simple XML fills either a SmilEntry or an AdEntry depending on
 * the fetcher type. onPostExecute then hands the result, or null, to every registered listener on
 * the UI thread. The outcome is kept in a status field that callers can read afterwards.
 * setFetcherType and addSmilFetcherListener must be called before execute(), because the type is
 * read during the background work. The nested static classes describe the XML shape that Simple
 * maps onto.
 */
package ca.valdetro.network;

import android.os.AsyncTask;
import android.util.Log;

import ca.valdetro.enums.SmilFetcherStatus;
import ca.valdetro.enums.SmilFetcherType;
import ca.valdetro.interfaces.SMILFetcherListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlPullParserException;

public class SMILFetcher extends AsyncTask<String, Void, Object>
{
    private static String TAG = SMILFetcher.class.getSimpleName();
    /**
     * Starts as INCOMPLETE and ends as URL_NOT_FOUND_ERROR, IO_ERROR, XML_PULL_PARSER_ERROR or
     * SUCCESS; getFetcherStatus reports it once a listener has been called.
     */
    private SmilFetcherStatus _smilFetcherStatus = SmilFetcherStatus.INCOMPLETE;
    private List<SMILFetcherListener> _listeners = new ArrayList<SMILFetcherListener>();
    /**
     * Chooses both the HTTP method in downloadUrl and the target class in loadXmlFromNetwork, so
     * changing it after execute() can mix the two.
     */
    private SmilFetcherType _fetcherType = SmilFetcherType.VIDEO;
    Serializer serializer = new Persister();

    // Given a URL, establishes an HttpUrlConnection and retrieves
    // the resource, then deserializes it into a SmilEntry or AdEntry object
    @Override
    protected Object doInBackground(String... urls)
    {
        // Only the first argument is used, so execute() must be given at least one URL.
        String _urlStringLocal = urls[0];
        if (_urlStringLocal == null) {
            _smilFetcherStatus = SmilFetcherStatus.URL_NOT_FOUND_ERROR;
            return null;
        }

        Object returnEntry = null;

        // Each failure is logged and mapped to a status, and null is returned. Any exception other
        // than IO or pull-parser errors, such as one thrown by Simple's read, is also reported as
        // XML_PULL_PARSER_ERROR.
        try {
            returnEntry = loadXmlFromNetwork(_urlStringLocal);
            return returnEntry;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            _smilFetcherStatus = SmilFetcherStatus.IO_ERROR;
        } catch (XmlPullParserException e) {
            Log.e(TAG, e.toString());
            _smilFetcherStatus = SmilFetcherStatus.XML_PULL_PARSER_ERROR;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            _smilFetcherStatus = SmilFetcherStatus.XML_PULL_PARSER_ERROR; // Generalize the errors
        }

        return returnEntry;
    }

    // Marks the fetch as successful when an entry was read and
    // passes the result to the registered listeners
    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        // A null result keeps the status set in the background. If parsing returned an object of
        // the wrong type without throwing, that status is still INCOMPLETE.
        if (result != null) {
            _smilFetcherStatus = SmilFetcherStatus.SUCCESS;
        }

        // Notify any listeners that their request has been read
        for (SMILFetcherListener listener : _listeners) {
            if (listener != null) {
                listener.didCompleteSMILFetch(_fetcherType, result);
            }
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addSmilFetcherListener(SMILFetcherListener smilFetcherListener) {
        _listeners.add(smilFetcherListener);
    }

    // Given a string representation of a URL, sets up a connection and gets
    // an input stream.
    private InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Timeout for reading InputStream set to 15000ms.
        conn.setReadTimeout(15000);
        // Timeout for connection.connect() set to 15000ms.
        conn.setConnectTimeout(15000);
        // Pre-roll and post-roll ad requests use GET and every other type uses POST. No request
        // body is written in either case.
        if (this._fetcherType == SmilFetcherType.PRE_ROLL || this._fetcherType == SmilFetcherType.POST_ROLL) {
            conn.setRequestMethod("GET");
        } else {
            // For this use case, set HTTP method to POST.
            conn.setRequestMethod("POST");
        }
        // Already true by default but setting just in case; needs to be true since this
        // request is carrying an input (response) body.
        conn.setDoInput(true);
        // Open communications link (network traffic occurs here).
        conn.connect();
        // Retrieve the response body as an InputStream.
        return conn.getInputStream();
    }

    /**
     * The stream is closed in the finally block even when Simple's read throws, and the exception
     * still reaches doInBackground.
     */
    private Object loadXmlFromNetwork(String url) throws XmlPullParserException, IOException, Exception
    {
        InputStream stream = null;
        try {
            stream = downloadUrl(url);
            Log.d(TAG, "Got stream... ");
            if (this._fetcherType == SmilFetcherType.VIDEO) {
                SmilEntry entry = null;
                // A fresh instance is passed in as the value to fill. The false argument selects
                // non-strict mode, so elements and attributes with no mapped field are ignored
                // instead of failing the read.
                Object entryi = serializer.read(new SmilEntry(), stream, false);
                // Any other returned type becomes null, which onPostExecute treats as a failed
                // fetch.
                if (entryi instanceof SmilEntry) {
                    entry = (SmilEntry) entryi;
                }
                return entry;
            } else {
                AdEntry entry = null;
                Object entryi = serializer.read(new AdEntry(), stream, false);
                if (entryi instanceof AdEntry) {
                    entry = (AdEntry) entryi;
                }
                return entry;
            }
        } finally {
            if (stream != null) {
                Log.d(TAG, "Closing stream.");
                stream.close();
            }
        }
    }

    public SmilFetcherStatus getFetcherStatus() {
        return _smilFetcherStatus;
    }

    public void setFetcherType(SmilFetcherType fetcherType) {
        this._fetcherType = fetcherType;
    }

    /**
     * Both attributes are declared without required=false, unlike most attributes in these
     * classes.
     */
    @Element(name = "textstream", required = false)
    public static class TextStream {
        public TextStream() {
            super();
        }

        @Attribute(name = "src")
        public String src;

        @Attribute(name = "type")
        public String type;
    }

    @Element(name = "param", required = false)
    public static class Param {
        public Param() {
            super();
        }

        @Attribute(name = "name")
        public String name;
        @Attribute(name = "value")
        public String value;
    }

    /**
     * Every attribute is optional and kept as a String, so numeric values such as dur, height and
     * width reach callers as text. The XML abstract attribute is stored in info. Because the list
     * is inline, repeated param children sit directly under video with no wrapper element.
     */
    @Element(name = "video", required = false)
    public static class Video {
        public Video() {
            super();
        }

        @Attribute(name = "src", required = false)
        public String src;
        @Attribute(name = "type", required = false)
        public String type;
        @Attribute(name = "dur", required = false)
        public String dur;
        @Attribute(name = "title", required = false)
        public String title;
        @Attribute(name = "copyright", required = false)
        public String copyright;
        @Attribute(name = "categories", required = false)
        public String categories;
        @Attribute(name = "security", required = false)
        public String security;
        @Attribute(name = "guid", required = false)
        public String guid;
        @Attribute(name = "keywords", required = false)
        public String keywords;
        @Attribute(name = "provider", required = false)
        public String provider;
        @Attribute(name = "height", required = false)
        public String height;
        @Attribute(name = "width", required = false)
        public String width;
        @Attribute(name = "pubDate", required = false)
        public String pubDate;
        @Attribute(name = "ratings", required = false)
        public String ratings;
        @Attribute(name = "abstract", required = false)
        public String info;

        @ElementList(entry = "param", inline = true, required = false)
        public List<Param> param;
    }

    /**
     * src is the only attribute declared mandatory. The abstract attribute lands in errorMessage,
     * no-skip in skip, and inline param children in errorParams.
     */
    @Element(name = "ref", required = false)
    public static class Ref {
        public Ref() {
            super();
        }

        @Attribute(name = "src")
        public String src;
        @Attribute(name = "title", required = false)
        public String title;
        @Attribute(name = "tags", required = false)
        public String tags;
        @Attribute(name = "value", required = false)
        public String value;
        @Attribute(name = "abstract", required = false)
        public String errorMessage;
        @Attribute(name = "no-skip", required = false)
        public String skip;
        @Attribute(name = "type", required = false)
        public String type;
        @ElementList(entry = "param", inline = true, required = false)
        public List<Param> errorParams;
    }

    @Element(name = "meta", required = false)
    public static class Meta {
        public Meta() {
            super();
        }

        @Attribute(name = "name")
        public String name;
        @Attribute(name = "content")
        public String content;
    }

    /**
     * Reached through Seq.par, whose annotation gives no name, so Simple uses the field name par
     * as the element name. It holds at most one video and any number of sibling textstream
     * elements.
     */
    @Element(name = "param", required = false)
    public static class Par {
        public Par() {
            super();
        }

        @Element(name = "video", required = false)
        public Video video;

        @ElementList(entry = "textstream", inline = true, required = false)
        public List<TextStream> textStreams;
    }

    /**
     * An ad sequence carries a single video and a single textstream, where Par allows a list of
     * textstreams.
     */
    @Root(strict = false)
    public static class AdSeq {
        public AdSeq() {
            super();
        }

        @Element(name = "video", required = false)
        public Video video;

        /**
         * Mapped to the lowercase textstream element, as in Par.
         */
        @Element(name = "textstream", required = false)
        public TextStream textStream;
    }

    /**
     * A video sequence may mix inline ref elements, a direct video and a par block; all three are
     * optional.
     */
    @Root(strict = false)
    public static class Seq {
        public Seq() {
            super();
        }

        @ElementList(entry = "ref", inline = true, required = false)
        public List<Ref> refValues;

        @Element(name = "video", required = false)
        public Video video;

        @Element(required = false)
        public Par par;
    }

    /**
     * seq uses the default required setting, so an ad body must contain one.
     */
    @Root(strict = false)
    public static class AdBody {
        public AdBody() {
            super();
        }

        @Element
        public AdSeq seq;
    }

    /**
     * seq uses the default required setting here as well.
     */
    @Root(strict = false)
    public static class Body {
        public Body() {
            super();
        }

        @Element
        public Seq seq;
    }

    @Root(strict = false)
    public static class Head {
        public Head() {
            super();
        }

        @ElementList(entry = "meta", inline = true, required = false)
        public List<Meta> metaValues;
    }

    /**
     * Both entry classes map the same smil root and differ only in their body type. Which one is
     * used is decided by the fetcher type, not by the document.
     */
    @Root(name = "smil", strict =  false)
    public static class AdEntry {
        public AdEntry() {
            super();
        }

        @Element(required = false)
        public Head head;

        @Element(required = false)
        public AdBody body;
    }

    @Root(name = "smil", strict =  false)
    public static class SmilEntry {
        public SmilEntry() {
            super();
        }

        @Element(required = false)
        public Head head;

        @Element(required = false)
        public Body body;
    }
}
