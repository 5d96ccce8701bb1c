package tai.mengzhu.circle.entity;

import java.io.Serializable;

/**
 * An article of the search list: title, short description, image address and the text the detail
 * screen shows.
 */
public class ArticleModel implements Serializable {
    public String title;
    public String des;
    public String img;
    public String content;
}
