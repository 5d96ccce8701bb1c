/*
 * Reads the bundled article list with Gson on the first search and keeps it for the life of the
 * process. searchArticles filters that list by title or description. getInstance and load are both
 * synchronized, so the instance and the list are each created only once when several threads call
 * them.
 */
package tai.mengzhu.circle.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.entity.ArticleModel;

/**
 * The articles that ship with the app in assets/articles.json, read once.
 */
public class ArticleRepository {
    private static ArticleRepository instance;
    private List<ArticleModel> articles;

    public static synchronized ArticleRepository getInstance() {
        if (instance == null) {
            instance = new ArticleRepository();
        }
        return instance;
    }

    /**
     * The articles whose title or description contains q.
     */
    public List<ArticleModel> searchArticles(String q) throws IOException {
        List<ArticleModel> result = new ArrayList<>();
        for (ArticleModel article : load()) {
            // A plain, case-sensitive substring test. An empty q matches every article, so a blank
            // search returns the whole list.
            if (article.title.contains(q) || article.des.contains(q)) {
                result.add(article);
            }
        }
        return result;
    }

    /**
     * If opening or parsing throws, articles stays null and the next search tries to read the
     * asset again. try-with-resources closes the reader either way.
     */
    private synchronized List<ArticleModel> load() throws IOException {
        if (articles == null) {
            try (Reader reader = new InputStreamReader(
                    App.getInstance().getAssets().open("articles.json"), StandardCharsets.UTF_8)) {
                articles = new Gson().fromJson(reader, new TypeToken<List<ArticleModel>>(){}.getType());
            }
        }
        return articles;
    }
}
