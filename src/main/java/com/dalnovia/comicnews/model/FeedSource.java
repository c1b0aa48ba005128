/*
 * Maps each SourceType to a display name, a logo drawable and a feed address, each through its own
 * switch over the enum. The Context passed to the constructor supplies the string and drawable
 * resources those lookups need. Every constant has a name case and an image case; only ALL and
 * FAVOURITES lack an address and get the empty string. A constant with no case gets the initial
 * value: the empty string for names and addresses, null for images.
 */
package com.dalnovia.comicnews.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalnovia.comicnews.R;

/** Represents RSS Sources **/
public class FeedSource {
	/**
	 * Set once by the constructor; it supplies the string and drawable resources, so a null
	 * Context fails when resolveSourceName(ALL) or any resolveSourceImage call uses it.
	 */
	Context context;
	
	/** Feed Sources Enumeration. Allows for encasulation **/
	public enum SourceType {
		/**
		 * FeedItem.setSourceByName matches on name(), so renaming a constant stops text holding
		 * the old name from resolving; the declaration order also fixes values() and ordinal().
		 */
		FAVOURITES, ALL, DC_COMICS, VERTIGO_COMICS, DARK_HORSE,MANGASTREAM,
		BATMAN_NEWS,SPIDERMAN_NEWS,SUPERHERO_NEWS, CINEMABLEND, CINEMABLEND_MOV_REV,
		CINEMABLEND_TV, CINEMABLEND_PREVIEW,COMIC_BOOK_RESOURCES,NEWS_ARAMA,
		BOX_OFFICE_MOJO, FANDANGO, MOVIEFONE_MOVIES, MOVIEFONE_TV, MOVIEWEB_MOVIES,
		MOVIEWEB_TV, MOVIESCOM, COMIC_BOOK, SCREEN_RANT, COLLIDER, COMIC_CON     
	}
	
	public FeedSource(Context c){
		context = c;
	}
	
	/**
	 * A null source throws NullPointerException at the switch. Every current constant has a case,
	 * so default is reached only by a constant added later without one, which gets the empty
	 * string.
	 */
	public String resolveSourceName(SourceType source){
		String result = "";
		switch(source){		
		// Only ALL reads a string resource through the Context; every other name is a fixed
		// literal.
		case ALL: result = context.getString(R.string.all_string); break;
		case FAVOURITES: result = "Bookmarks"; break;
		case BATMAN_NEWS: result = "Batman News"; break;
		case SPIDERMAN_NEWS: result = "Spiderman News"; break;
		case DC_COMICS: result = "DC Comics"; break;
		case VERTIGO_COMICS: result = "Vertigo Comics"; break;
		case SUPERHERO_NEWS: result = "Superhero News"; break;
		case COMIC_BOOK_RESOURCES: result = "Comic Book Resources"; break;
		case NEWS_ARAMA: result = "Newsarama"; break;
		case BOX_OFFICE_MOJO: result = "Box Office Mojo"; break;
		case MANGASTREAM: result = "Manga Stream"; break;
		case CINEMABLEND: result="Cinemablend"; break;
		case CINEMABLEND_PREVIEW: result = "Cinemablend Upcoming"; break;
		case CINEMABLEND_TV: result = "Cinemablend Television"; break;
		case CINEMABLEND_MOV_REV: result = "Cinemablend Movie Reviews"; break;
		case FANDANGO: result = "Fandango"; break;
		case MOVIEFONE_MOVIES: result = "Moviefone Movies"; break;
		case MOVIEFONE_TV: result = "Moviefone TV"; break;
		case MOVIEWEB_MOVIES: result = "Movieweb Movies"; break;
		case MOVIEWEB_TV: result = "Movieweb TV"; break;
		case MOVIESCOM: result = "Movies.com"; break;
		case COMIC_CON: result = "Comic-Con International"; break;
		case COMIC_BOOK: result = "Comic Book"; break;
		case SCREEN_RANT: result = "Screen Rant"; break;
		case DARK_HORSE: result = "Dark Horse Comics"; break;
		case COLLIDER: result = "Collider"; break;
		default: break;
		}
		return result;
	}
	
	/** Helper utility to resolve and return image corresponding to valid source enum. **/
	public Drawable resolveSourceImage(SourceType source){
		// Stays null only for a constant without a case; every current constant has one.
		Drawable result = null;
		switch(source){
		case ALL: {
			// Each call loads the drawable through the Context's Resources; this method keeps no
			// cache, so repeated calls load again.
			result = context.getResources().getDrawable(R.drawable.comic_news_all_2);
			break;
		}
		case FAVOURITES: {
			result = context.getResources().getDrawable(R.drawable.favourite_logo_b);
			break;
		}
		case BATMAN_NEWS: {
			result = context.getResources().getDrawable(R.drawable.batman_news_logo);
			break;
		}
		case SPIDERMAN_NEWS: {
			result = context.getResources().getDrawable(R.drawable.spiderman_news_logo);
			break;
		}
		case DC_COMICS: {
			result = context.getResources().getDrawable(R.drawable.dc_comics_logo);
			break;
		}
		case VERTIGO_COMICS: {
			result = context.getResources().getDrawable(R.drawable.vertigo_comics_logo);
			break;
		}
		case SUPERHERO_NEWS: {
			result = context.getResources().getDrawable(R.drawable.superhero_news_logo);
			break;
		}
		case COMIC_BOOK_RESOURCES: {
			result = context.getResources().getDrawable(R.drawable.comic_book_resources_logo);
			break;
		}
		case NEWS_ARAMA: {
			result = context.getResources().getDrawable(R.drawable.newsarama_logo);
			break;
		}
		case BOX_OFFICE_MOJO: {
			result = context.getResources().getDrawable(R.drawable.boxofficemojo_logo);
			break;
		}
		case MANGASTREAM: {
			result = context.getResources().getDrawable(R.drawable.mangastream_logo);
			break;
		}
		// Related constants share one case and one drawable: four constants here, and a pair in
		// each of the next two cases.
		case CINEMABLEND: case CINEMABLEND_PREVIEW: case CINEMABLEND_TV: case CINEMABLEND_MOV_REV: {
			result = context.getResources().getDrawable(R.drawable.cinemablend_logo);
			break;
		}
		case FANDANGO: { 
			result = context.getResources().getDrawable(R.drawable.fandango_logo);
			break;
		}
		case MOVIEFONE_MOVIES: case MOVIEFONE_TV: {
			result = context.getResources().getDrawable(R.drawable.moviefone_logo);
			break;
		}
		case MOVIEWEB_MOVIES: case MOVIEWEB_TV: {
			result = context.getResources().getDrawable(R.drawable.movieweb_logo);
			break;
		}
		case MOVIESCOM: {
			result = context.getResources().getDrawable(R.drawable.movies_com_logo);
			break;
		}
		case COMIC_CON: {
			result = context.getResources().getDrawable(R.drawable.comic_con_logo);
			break;
		}
		case COMIC_BOOK: {
			result = context.getResources().getDrawable(R.drawable.comic_book_logo);
			break;
		}
		case SCREEN_RANT: {
			result = context.getResources().getDrawable(R.drawable.screen_rant_logo);
			break;
		}
		case DARK_HORSE: {
			result = context.getResources().getDrawable(R.drawable.dark_horse_logo);
			break;
		}
		case COLLIDER: {
			result = context.getResources().getDrawable(R.drawable.collider_logo);
			break;
		}
		default: break;
		}
		
		return result;
	}
	
	/** Helper utility to resolve and return source address string corresponding to valid 
	 * source enum. "All" feed is considered to be a valid type, but no address is provided.**/
	public String getFeedSourceAddress(SourceType source){
		// ALL and FAVOURITES have no case and fall to default, so they return the empty string
		// while each of the other 24 constants gets its own address; a null source throws
		// NullPointerException at the switch.
		String result = "";
		switch(source){		
		case BATMAN_NEWS: result = "http://www.batman-news.com/feed/"; break;
		case SPIDERMAN_NEWS: result = "http://www.spidermannews.com/feed/"; break;
		case DC_COMICS: result = "http://www.dccomics.com/feed/"; break;
		case VERTIGO_COMICS: result = "http://www.vertigocomics.com/feed"; break;
		case SUPERHERO_NEWS: result = "http://www.superheronews.com/feed/"; break;
		case COMIC_BOOK_RESOURCES: result = "http://www.comicbookresources.com/feed.php?feed=all"; break;
		case NEWS_ARAMA: result = "http://www.newsarama.com/home/feed/site.xml"; break;
		case BOX_OFFICE_MOJO: result = "http://www.boxofficemojo.com/data/rss.php?file=topstories.xml"; break;
		case MANGASTREAM: result = "http://www.mangastream.com/rss"; break;
		case CINEMABLEND: result="http://www.cinemablend.com/rss.php"; break;
		case CINEMABLEND_PREVIEW: result = "http://www.cinemablend.com/rss_preview.php"; break;
		case CINEMABLEND_TV: result = "http://www.cinemablend.com/rss_television.xml"; break;
		case CINEMABLEND_MOV_REV: result = "http://www.cinemablend.com/rss_review.php"; break;
		case FANDANGO: result = "http://www.fandango.com/rss/newmovies.rss"; break;
		case MOVIEFONE_MOVIES: result = "http://news.moviefone.com/category/movie-news/rss.xml"; break;
		case MOVIEFONE_TV: result = "http://news.moviefone.com/category/tv-news/rss.xml"; break;
		case MOVIEWEB_MOVIES: result = "http://www.movieweb.com/rss/movie-news/"; break;
		case MOVIEWEB_TV: result = "http://www.movieweb.com/rss/tv-news/"; break;
		case MOVIESCOM: result = "http://www.movies.com/rss-feeds/movie-news-rss"; break;
		case COMIC_CON: result = "http://www.comic-con.org/rss/cci.xml"; break;
		case COMIC_BOOK: result = "http://www.comicbook.com/rss"; break;
		case SCREEN_RANT: result = "http://screenrant.com/feed/"; break;
		case DARK_HORSE: result = "http://www.darkhorse.com/rss"; break;
		case COLLIDER: result = "http://collider.com/feed/"; break;
		default: break;
		}
		return result;		
	}
	
}
