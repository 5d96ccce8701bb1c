package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static tai.mengzhu.circle.activty.UiWait.text;

import android.content.Context;
import android.widget.EditText;

import com.dashi.yhjm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.dictionary.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {
    private DictionaryServer server;
    private DictionaryActivity activity;

    @Before
    public void setUp() throws Exception {
        server = DictionaryServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("dictionary_url", server.baseUrl()).commit();
        activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Searches and waits until the answer has reached the screen (the loading tip closes). */
    private void search(String word) {
        ((EditText) activity.findViewById(R.id.et_word)).setText(word);
        UiWait.click(activity, R.id.btn_search);
        UiWait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void knownWordFillsAllFields() {
        search("  Happy ");
        assertEquals("happy", text(activity, R.id.tv_word));
        assertEquals("释义: \nadjective:\n1. Feeling or showing pleasure or contentment.\n"
                + "2. Willing to do something.\n\n", text(activity, R.id.tv_definition));
        assertEquals("例句: She was happy to see her friends.", text(activity, R.id.tv_example));
        assertEquals("同义词: cheerful, glad", text(activity, R.id.tv_synonyms));
        assertEquals("反义词: sad, unhappy", text(activity, R.id.tv_antonyms));
    }

    @Test
    public void severalMeaningsAndMissingLists() {
        search("light");
        assertEquals("释义: \nnoun:\n1. The natural agent that makes things visible.\n\n"
                + "adjective:\n1. Of little weight.\n\n", text(activity, R.id.tv_definition));
        assertEquals("例句: A light bag is easy to carry.", text(activity, R.id.tv_example)); // the last one
        assertEquals("同义词: brightness, weightless", text(activity, R.id.tv_synonyms));
        search("ice cream"); // a space in the word goes into the path encoded
        assertEquals("ice cream", text(activity, R.id.tv_word));
        assertEquals("", text(activity, R.id.tv_example)); // cleared by the new search
        assertEquals("同义词: 无", text(activity, R.id.tv_synonyms));
        assertEquals("反义词: 无", text(activity, R.id.tv_antonyms));
    }

    @Test
    public void unknownWordEmptyInputAndServerDown() {
        search("qwertyuiop");
        assertEquals("单词未找到", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.tv_word));
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_word)).setText("   ");
        UiWait.click(activity, R.id.btn_search);
        assertEquals("请输入单词", ShadowToast.getTextOfLatestToast());
        server.stop();
        search("happy");
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
