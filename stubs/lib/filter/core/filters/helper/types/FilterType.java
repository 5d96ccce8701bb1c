/*
 * Stand-in for the filter library that comes with MagicShow (not served): the filters the photo
 * filter screen lists.
 */
package lib.filter.core.filters.helper.types;

public enum FilterType {
    NONE, WHITECAT, BLACKCAT, ROMANCE, SAKURA, AMARO, BRANNAN, BROOKLYN, EARLYBIRD, FREUD, HEFE,
    HUDSON, INKWELL, KEVIN, N1977, NASHVILLE, PIXAR, RISE, SIERRA, SUTRO, VALENCIA, WALDEN, XPROII,
    CALM, COOL, EMERALD, EVERGREEN, FAIRYTALE, HEALTHY, LATTE, SUNRISE, SUNSET, TENDER, ANTIQUE,
    NOSTALGIA, CRAYON, SKETCH
}
