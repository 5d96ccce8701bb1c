/*
 * Runs DictionaryActivity against a local DictionaryServer. Its base URL is written into the
 * "settings" preferences under "dictionary_url" before any search. Each test types a word through
 * search, which waits for the loading dialog to close, then checks the text views through shows.
 * Each test gets its own server, and tearDown stops it.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.*;
import static com.dashi.yhjm.R.id.*;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.dictionary.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {
    private final DictionaryServer server;
    private final DictionaryActivity activity;

    public DictionaryActivityTest() throws Exception {
        server = DictionaryServer.start();
        activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        // The URL is written after setup, so the screen has to read it when it searches, not when
        // it is created.
        activity.getSharedPreferences("settings", 0).edit().putString("dictionary_url", server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Searches and waits until the answer has reached the screen: the loading tip closes. */
    private void search(String word) throws InterruptedException {
        ((EditText) activity.findViewById(et_word)).setText(word);
        UiWait.click(activity, btn_search);
        // The loading dialog closing is the sign that the answer has been written to the views.
        UiWait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void shows(String expected, int id) {
        assertEquals(expected, UiWait.text(activity, id));
    }

    @Test
    public void knownWordFillsAllFields() throws Exception {
        search("  Happy ");
        // "  Happy " comes back as "happy", so the input is trimmed and sent in lower case.
        shows("happy", tv_word);
        // Meanings are grouped by part of speech and numbered from 1, and each group ends with a
        // blank line.
        shows("释义: \nadjective:\n1. Feeling or showing pleasure or contentment.\n2. Willing to do something.\n\n",
                tv_definition);
        shows("例句: She was happy to see her friends.", tv_example);
        shows("同义词: cheerful, glad", tv_synonyms);
        shows("反义词: sad, unhappy", tv_antonyms);
    }

    @Test
    public void severalMeaningsAndMissingLists() throws Exception {
        search("light");
        shows("释义: \nnoun:\n1. The natural agent that makes things visible.\n\nadjective:\n1. Of little weight.\n\n",
                tv_definition);
        shows("例句: A light bag is easy to carry.", tv_example); // the last example
        shows("同义词: brightness, weightless", tv_synonyms);
        search("ice cream"); // the space goes into the path encoded
        shows("ice cream", tv_word);
        shows("", tv_example); // cleared by the new search
        shows("同义词: 无", tv_synonyms);
        shows("反义词: 无", tv_antonyms);
    }

    @Test
    public void unknownWordEmptyInputAndServerDown() throws Exception {
        search("qwertyuiop");
        assertEquals("单词未找到", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(et_word)).setText("   ");
        UiWait.click(activity, btn_search);
        assertEquals("请输入单词", ShadowToast.getTextOfLatestToast());
        // Stopping the server makes the next request fail, which tests the network-error toast and
        // that the word view is left empty.
        server.stop();
        search("happy");
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        shows("", tv_word);
    }
}
