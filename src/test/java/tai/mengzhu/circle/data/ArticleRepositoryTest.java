/*
 * Checks searchArticles on the repository singleton by comparing the titles it returns.
 */
package tai.mengzhu.circle.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tai.mengzhu.circle.entity.ArticleModel;

@RunWith(RobolectricTestRunner.class)
public class ArticleRepositoryTest {

    private static String titles(String q) throws Exception {
        List<String> titles = new ArrayList<>();
        for (ArticleModel a : ArticleRepository.getInstance().searchArticles(q)) {
            titles.add(a.title);
        }
        // List.toString keeps the order of the results, so both order and count must match, e.g.
        // "[照片拼接入门]".
        return titles.toString();
    }

    @Test
    public void matchesTitleOrDescription() throws Exception {
        assertEquals("[照片拼接入门]", titles("拼接"));
        // Only in a description.
        assertEquals("[文件压缩与分享]", titles("ZIP"));
    }
}
