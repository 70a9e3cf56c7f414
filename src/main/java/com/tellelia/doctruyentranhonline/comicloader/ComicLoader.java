/*
 * Scrapes comic listings from HTML pages with jsoup and hands the resulting ComicItem lists to a
 * ComicListListener. Each of the four public entry points builds a fresh results map with an
 * action code, an optional URL and a loading flag, then starts a ComicTask on the thread pool. The
 * task uses the action code to pick three steps in turn: an optional progress dialog before
 * loading, one of four fetch methods on a worker thread, and the matching deliver method on the UI
 * thread. Fetch and deliver pass data only through that map, under per-action keys, while the
 * progressDialog field is shared by all tasks.
 */
package com.tellelia.doctruyentranhonline.comicloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.tellelia.doctruyentranhonline.info.ComicItem;
import com.tellelia.doctruyentranhonline.listener.ComicListListener;

/**
 * Overrides the ActionCallback entry points. context is needed only to build progress dialogs, and
 * listener receives every finished list.
 */
public class ComicLoader extends ActionCallback  {	
	
	private Context context;
	private ComicListListener listener;
	
	private String actionKey = "ACTION_TYPE";
	
	/**
	 * Action codes stored under actionKey; the entry points and the three dispatchers in ComicTask
	 * must agree on them. They also prefix the URL keys: newType 2 plus "url" gives the key
	 * "2url".
	 */
	private Integer hotType = 1;
	private Integer newType = 2;
	private Integer normalType = 3;
	private Integer searchType = 4;
	
	/**
	 * Each public entry point replaces this map before starting a task. The task keeps the map it
	 * was started with and hands it to the fetch and deliver methods, so a later call does not
	 * change what an earlier task loads or delivers.
	 */
	public Map<String, Object> results;
	

	/**
	 * Keys for the per-action loading flag. onPreExecute reads the first three, and only the value
	 * "1" shows a dialog.
	 */
	private String hotLoadingKey = "ACTION_TYPE_GET_HOT_COMIC_SHOW_LOADING";
	private String topReadLoadingKey = "ACTION_TYPE_GET_TOP_READ_COMIC_SHOW_LOADING";
	private String mangaLoadingKey = "ACTION_TYPE_GET_MANGA_COMIC_SHOW_LOADING";
	private String searchLoadingKey = "ACTION_TYPE_GET_COMIC_SEARCH_SHOW_LOADING";
	
	/**
	 * Stays null until a load with flag "1" runs; each deliver method that dismisses checks for
	 * null first.
	 */
	public ProgressDialog progressDialog;
	
	
	public ComicLoader (Context context, ComicListListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Runs one load. onPreExecute and deliverResult run on the UI thread, and loadInBackground
	 * runs on a worker thread through doInBackground; all three pick their branch from the same
	 * action code.
	 */
	private class ComicTask  extends AsyncTask<Void, Void, Void> {

		/**
		 * Read when the task is constructed, right after the entry point has filled the outer
		 * field, so each task keeps its own map.
		 */
		private final Map<String, Object> results = ComicLoader.this.results;

		private void showHotDialog(String message) {
			// Each show closes the previous dialog and replaces the field, so the deliver methods
			// only ever dismiss the most recent dialog.
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
		/**
		 * Same steps as showHotDialog; the three show methods differ only in name.
		 */
		private void showTopReadDialog(String message) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
		
		private void showMangaDialog(String message) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		}

		/**
		 * An action code outside 1 to 4 runs no fetch, and deliverResult then delivers nothing
		 * either.
		 */
		protected Void loadInBackground(Void... param) {

			// Unboxed to int, so the comparisons with the Integer constants compare values, not
			// references.
			int actionType = (Integer) results.get(actionKey);
			if (actionType == hotType) {
				fetchHot(results);

			} else if (actionType == newType) {

				fetchNew(results);

			} else if (actionType == normalType) {

				fetchNormal(results);

			} else if (actionType == searchType) {

				fetchSearch(results);

			}

			return null;
		}

		/**
		 * The deliver method reads the list from the key its matching fetch method wrote, so fetch
		 * and deliver keys must stay paired.
		 */
		protected void deliverResult(Void result) {
			super.onPostExecute(result);

			int actionType = (Integer) results.get(actionKey);
			if (actionType == hotType) {

				deliverHot(results);

			} else if (actionType == newType) {

				deliverNew(results);

			} else if (actionType == normalType) {

				deliverNormal(results);

			} else if (actionType == searchType) {

				deliverSearch(results);

			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			deliverResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A loading flag of "1" shows a progress dialog while the page loads
			int actionType = (Integer) results.get(actionKey);
			// Search loads have no branch here and never show a dialog. For the other three
			// actions, a null loading flag makes equals throw.
			if (actionType == hotType) {

				if (((String) results.get(hotLoadingKey)).equals("1")) {
					showHotDialog("Đang tải dữ liệu");
				}

			} else if (actionType == newType) {

				if (((String) results.get(topReadLoadingKey)).equals("1")) {
					showTopReadDialog("Đang tải dữ liệu");
				}

			} else if (actionType == normalType) {

				if (((String) results.get(mangaLoadingKey)).equals("1")) {
					showMangaDialog("Đang tải dữ liệu");
				}

			}

		}
	}

	/**
	 * Makes a blocking network call, so it must run on the worker thread. Each "item" in the first
	 * "items" block of a fixed page becomes a ComicItem. An exception in the outer try ends the
	 * scan but keeps the items added so far, and the list is stored in every case, so deliverHot
	 * never receives null.
	 */
	private void fetchHot(Map<String, Object> results) {

		System.out.println("dev01 running =========");
		List<ComicItem> comics = new ArrayList<ComicItem>();
		try {

			Document doc = Jsoup.connect("http://www.nettruyen.com/truyen-con-trai").get();
			// If the page has no "items" block, first is null; the NPE lands in the outer catch
			// and gives an empty list.
			Element first = doc.body().getElementsByClass("items").first();
			Elements elements = first.getElementsByClass("item");
			System.out.println("Size comic hot = " + elements.size());
			for (Element element : elements) {
				ComicItem comic = new ComicItem();
				String descriptionUpper = "";
				try {

					// A missing info block leaves description empty and the item is still kept.
					// Only the adult check then relies on the title alone.
					Element infoElement = element.getElementsByClass("message_main").first();
					System.out.println("Time update Chap = " + infoElement.toString());
					// description holds the block's HTML, tags included, with every ":" padded, so
					// "Lượt xem:" becomes "Lượt xem : ".
					comic.description = infoElement.toString().replaceAll(":", " : ");
					parseDetails(comic, infoElement);
					// descriptionUpper holds the uppercased info block, so the adult check below
					// matches "ADULT" in any letter case.
					descriptionUpper += comic.description.toUpperCase();
				} catch (Exception ex) {
					comic.description = "";
				}

				// The first anchor gives the comic page and title; abs:href resolves a relative
				// link against the page URL. An item with no anchor throws here, outside the inner
				// try, and ends the whole scan.
				Element contentLink = element.select("a[href]").get(0);
				String url = contentLink.attr("abs:href");
				String title = contentLink.attr("title");
				title = title.replace("Truyện tranh ", "");
				System.out.println("Content Link = " + url + "   -Text=" + title);

				String titleUpperCase = title.toUpperCase();
				// Non-word characters become spaces, so an uppercased title "ADULT-LIFE" becomes
				// "ADULT LIFE" before the ADULT check.
				String contentTitle = title.replaceAll("\\W", " ");
				String contentTitleUpper = titleUpperCase.replaceAll("\\W", " ");

				// Comics marked as adult are skipped
				if (!descriptionUpper.contains("ADULT") && !contentTitleUpper.contains("ADULT")) {
					// If an item has no data-original attribute, first() returns null, and the NPE
					// ends the scan with the items gathered so far.
					Element contentImage = element.select("[data-original]").first();
					String absImage = contentImage.attr("abs:data-original");

					System.out.println("Image thumbnail = " + absImage);

					comic.imageUrl = absImage;

					// Known series get an English name prefix. The Naruto branch excludes "phần 2"
					// titles so that the later Boruto branch can match them; branch order decides
					// which prefix a title gets.
					if (contentTitle.contains("Đảo Hải Tặc")) {

						comic.title = "One piece" + " - " + contentTitle;

					} else if (contentTitle.contains("Cửu Vĩ Hồ Ly") && !contentTitle.contains("Cửu Vĩ Hồ Ly phần 2")) {

						comic.title = "Naruto" + " - " + contentTitle;

					} else if (contentTitle.contains("Hội Pháp Sư Nổi Tiếng")) {

						comic.title = "Fairy Tail" + " - " + contentTitle;
						
					} else if (contentTitle.contains("Cửu Vĩ Hồ Ly phần 2")) {

						comic.title = "Boruto" + " - " + contentTitle;
						
					} else {

						comic.title = contentTitle;
					}

					comic.url = url;
					try {
						// The chapter link is the item's third anchor. With fewer than three
						// anchors, get(2) throws and both chapter fields become empty strings,
						// while the comic itself is still kept.
						Element chapLink = element.select("a[href]").get(2);
						String urlChap = chapLink.attr("abs:href");
						String titleChap = chapLink.attr("title");
						System.out.println("Content Chap = " + urlChap
								+ "   -Text=" + titleChap);

						comic.newestChapterName = titleChap;
						comic.newestChapterLink = urlChap;
					} catch (Exception ex) {
						comic.newestChapterName = "";
						comic.newestChapterLink = "";
					}

					System.out.println("----------------------");

					comics.add(comic);
				}

			}

		} catch (Exception e) {

		}

		results.put("comics", comics);
	}

	/**
	 * Fills detail fields from the paragraphs of the info block. Each paragraph is matched by the
	 * label found in its HTML and fills only the first matching field. ownText keeps just the
	 * paragraph's direct text, not the text of child elements. Fields without a matching paragraph
	 * keep their ComicItem values, and a later paragraph with the same label overwrites an earlier
	 * one.
	 */
	private void parseDetails(ComicItem comic, Element infoElement) {
		Elements paragraphs = infoElement.getElementsByTag("p");
		for (Element paragraph : paragraphs) {
			if (paragraph.toString().contains("Thể loại")) {
				comic.genres = paragraph.ownText();
			} else if (paragraph.toString().contains("Tình trạng")) {
				comic.status = paragraph.ownText();
			} else if (paragraph.toString().contains("Lượt xem")) {
				// Suffixes make the values ready for display; for example, own text "1.234" gives
				// "1.234 lượt xem".
				comic.views = paragraph.ownText() + " lượt xem";
			} else if (paragraph.toString().contains("Theo dõi")) {
				comic.followers = paragraph.ownText() + " theo dõi";
			} else if (paragraph.toString().contains("Ngày cập nhật")) {
				comic.lastUpdate = "Cập nhật : " + paragraph.ownText();
			}
		}
	}

	/**
	 * Parses items the same way as fetchHot, with three differences: the URL comes from key
	 * "2url", each item also gets the last page number, and the list goes under "comicNew". The
	 * pager is parsed inside the outer try before the loop, so a pager that throws leaves the list
	 * empty.
	 */
	private void fetchNew(Map<String, Object> results) {

		String urlSearchComic = (String) results.get(newType + "url");
		List<ComicItem> comics = new ArrayList<ComicItem>();
		try {

			Document doc = Jsoup.connect(urlSearchComic).get();
			Element first = doc.body().getElementsByClass("items").first();
			Elements elements = first.getElementsByClass("item");
			System.out.println("Size comic new = " + elements.size());
			// A page without a pagination block has one page; as in fetchNormal, every item then
			// gets lastPage "0".
			Element pager = doc.body().getElementsByClass("pagination").first();
			String eLastPage = "0";
			if (pager != null) {
				// Example: a last pager link ending "a?b=-1&page=57" splits on "=" into three
				// parts, the last being "57". A link with no "=" makes the whole link the page
				// value.
				Element lastPage = pager.getElementsByTag("li").last();
				Elements eEndPage = lastPage.select("a[href]");

				// The last page number is the value after the final "=" of the last pager link
				String likPage = eEndPage.get(0).attr("abs:href");
				String[] rLink = likPage.split("=");
				eLastPage = rLink[rLink.length - 1];
				System.out.println("eLastPage = " + eLastPage);
			}
			for (Element element : elements) {
				ComicItem comic = new ComicItem();
				comic.lastPage = eLastPage;
				String descriptionUpper = "";
				try {

					Element infoElement = element.getElementsByClass("message_main").first();
					System.out.println("Time update Chap = " + infoElement.toString());
					comic.description = infoElement.toString().replaceAll(":", " : ");
					parseDetails(comic, infoElement);
					descriptionUpper += comic.description.toUpperCase();
				} catch (Exception ex) {
					comic.description = "";
				}

				Element contentLink = element.select("a[href]").get(0);
				String url = contentLink.attr("abs:href");
				String title = contentLink.attr("title");
				title = title.replace("Truyện tranh ", "");
				System.out.println("Content Link = " + url + "   -Text=" + title);

				String titleUpperCase = title.toUpperCase();
				String contentTitle = title.replaceAll("\\W", " ");
				String contentTitleUpper = titleUpperCase.replaceAll("\\W", " ");

				if (!descriptionUpper.contains("ADULT") && !contentTitleUpper.contains("ADULT")) {
					Element contentImage = element.select("[data-original]").first();
					String absImage = contentImage.attr("abs:data-original");

					System.out.println("Image thumbnail = " + absImage);

					comic.imageUrl = absImage;

					if (contentTitle.contains("Đảo Hải Tặc")) {

						comic.title = "One piece" + " - " + contentTitle;

					} else if (contentTitle.contains("Cửu Vĩ Hồ Ly") && !contentTitle.contains("Cửu Vĩ Hồ Ly phần 2")) {

						comic.title = "Naruto" + " - " + contentTitle;

					} else if (contentTitle.contains("Hội Pháp Sư Nổi Tiếng")) {

						comic.title = "Fairy Tail" + " - " + contentTitle;

					} else if (contentTitle.contains("Cửu Vĩ Hồ Ly phần 2")) {

						comic.title = "Boruto" + " - " + contentTitle;

					} else {

						comic.title = contentTitle;
					}

					comic.url = url;
					try {
						Element chapLink = element.select("a[href]").get(2);
						String urlChap = chapLink.attr("abs:href");
						String titleChap = chapLink.attr("title");
						System.out.println("Content Chap = " + urlChap
								+ "   -Text=" + titleChap);

						comic.newestChapterName = titleChap;
						comic.newestChapterLink = urlChap;
					} catch (Exception ex) {
						comic.newestChapterName = "";
						comic.newestChapterLink = "";
					}

					System.out.println("----------------------");

					comics.add(comic);
				}

			}

		} catch (Exception e) {

		}

		results.put("comicNew", comics);
	}

	/**
	 * Same steps as fetchNew, with three differences: the URL comes from "3url", pager failures
	 * fall back to "0", and the list goes under "comicNomal", the key deliverNormal reads.
	 */
	private void fetchNormal(Map<String, Object> results) {

		String urlSearchComic = (String) results.get(normalType + "url");
		List<ComicItem> comics = new ArrayList<ComicItem>();

		try {

			Document doc = Jsoup.connect(urlSearchComic).get();
			Element first = doc.body().getElementsByClass("items").first();
			Elements elements = first.getElementsByClass("item");
			System.out.println("Size comic new = " + elements.size());
			// As in fetchNew, a missing pager gives every item lastPage "0"; unlike fetchNew, an
			// unparsable pager does not abort the list either.
			String eLastPage = "0";
			// The inner try keeps pager errors, such as a last li without an anchor, from reaching
			// the outer catch that would end the item loop.
			try {

				Element pager = doc.body().getElementsByClass("pagination").first();
				if (pager != null) {
					Element lastPage = pager.getElementsByTag("li").last();
					Elements eEndPage = lastPage.select("a[href]");

					String likPage = eEndPage.get(0).attr("abs:href");
					String[] rLink = likPage.split("=");
					eLastPage = rLink[rLink.length - 1];
					System.out.println("eLastPage = " + eLastPage);
				} else {
					eLastPage = "0";
				}

			} catch (Exception ex) {
				eLastPage = "0";
			}

			for (Element element : elements) {
				ComicItem comic = new ComicItem();
				comic.lastPage = eLastPage;
				String descriptionUpper = "";
				try {

					Element infoElement = element.getElementsByClass("message_main").first();
					System.out.println("Time update Chap = " + infoElement.toString());
					comic.description = infoElement.toString().replaceAll(":", " : ");
					parseDetails(comic, infoElement);
					descriptionUpper += comic.description.toUpperCase();

				} catch (Exception ex) {
					comic.description = "";
				}

				Element contentLink = element.select("a[href]").get(0);
				String url = contentLink.attr("abs:href");
				String title = contentLink.attr("title");
				title = title.replace("Truyện tranh ", "");
				System.out.println("Content Link = " + url + "   -Text=" + title);

				String titleUpperCase = title.toUpperCase();
				String contentTitle = title.replaceAll("\\W", " ");
				String contentTitleUpper = titleUpperCase.replaceAll("\\W", " ");

				if (!descriptionUpper.contains("ADULT") && !contentTitleUpper.contains("ADULT")) {
					Element contentImage = element.select("[data-original]").first();
					String absImage = contentImage.attr("abs:data-original");

					System.out.println("Image thumbnail = " + absImage);

					comic.imageUrl = absImage;

					if (contentTitle.contains("Đảo Hải Tặc")) {

						comic.title = "One piece" + " - " + contentTitle;

					} else if (contentTitle.contains("Cửu Vĩ Hồ Ly") && !contentTitle.contains("Cửu Vĩ Hồ Ly phần 2")) {

						comic.title = "Naruto" + " - " + contentTitle;

					} else if (contentTitle.contains("Hội Pháp Sư Nổi Tiếng")) {

						comic.title = "Fairy Tail" + " - " + contentTitle;

					} else if (contentTitle.contains("Cửu Vĩ Hồ Ly phần 2")) {

						comic.title = "Boruto" + " - " + contentTitle;

					} else {

						comic.title = contentTitle;
					}

					comic.url = url;
					try {
						Element chapLink = element.select("a[href]").get(2);
						String urlChap = chapLink.attr("abs:href");
						String titleChap = chapLink.attr("title");
						System.out.println("Content Chap = " + urlChap
								+ "   -Text=" + titleChap);

						comic.newestChapterName = titleChap;
						comic.newestChapterLink = urlChap;
					} catch (Exception ex) {
						comic.newestChapterName = "";
						comic.newestChapterLink = "";
					}

					
					comics.add(comic);
					System.out.println("----------------------");
				}
				

			}
			
		} catch (Exception e) {

		}
  
		results.put("comicNomal", comics);
	}

	/**
	 * Parses a search result page from "4url" like fetchHot, but without parseDetails, so genres,
	 * status, views, followers and last update keep their ComicItem values; lastPage is not set
	 * either. The list goes under "comicSearch".
	 */
	private void fetchSearch(Map<String, Object> results) {

		String urlSearchComic = (String) results.get(searchType + "url");

		List<ComicItem> comics = new ArrayList<ComicItem>();
		try {

			Document doc = Jsoup.connect(urlSearchComic).get();
			Element first = doc.body().getElementsByClass("items").first();
			Elements elements = first.getElementsByClass("item");
			System.out.println("Size comic hot = " + elements.size());
			for (Element element : elements) {
				ComicItem comic = new ComicItem();

				// As in the other fetch methods, an item without a "message_main" block keeps an
				// empty description and is still listed.
				String descriptionUpper = "";
				try {
					Element infoElement = element.getElementsByClass("message_main").first();
					System.out.println("Time update Chap = " + infoElement.toString());
					comic.description = infoElement.toString().replaceAll(":", " : ");
					descriptionUpper = comic.description.toUpperCase();
				} catch (Exception ex) {
					comic.description = "";
				}
				
				Element contentLink = element.select("a[href]").get(0);
				String url = contentLink.attr("abs:href");
				String title = contentLink.attr("title");
				title = title.replace("Truyện tranh ", "");
				System.out.println("Content Link = " + url + "   -Text=" + title);

				String titleUpperCase = title.toUpperCase();
				String contentTitle = title.replaceAll("\\W", " ");
				String contentTitleUpper = titleUpperCase.replaceAll("\\W", " ");

				// Here the description check uses the whole uppercased info block, including tag
				// text and attributes.
				if (!descriptionUpper.contains("ADULT") && !contentTitleUpper.contains("ADULT")) {
					Element contentImage = element.select("[data-original]").first();
					String absImage = contentImage.attr("abs:data-original");

					System.out.println("Image thumbnail = " + absImage);

					comic.imageUrl = absImage;

					if (contentTitle.contains("Đảo Hải Tặc")) {

						comic.title = "One piece" + " - " + contentTitle;

					} else if (contentTitle.contains("Cửu Vĩ Hồ Ly") && !contentTitle.contains("Cửu Vĩ Hồ Ly phần 2")) {

						comic.title = "Naruto" + " - " + contentTitle;

					} else if (contentTitle.contains("Hội Pháp Sư Nổi Tiếng")) {

						comic.title = "Fairy Tail" + " - " + contentTitle;

					} else if (contentTitle.contains("Cửu Vĩ Hồ Ly phần 2")) {

						comic.title = "Boruto" + " - " + contentTitle;

					} else {

						comic.title = contentTitle;
					}

					comic.url = url;

					try {
						Element chapLink = element.select("a[href]").get(2);
						String urlChap = chapLink.attr("abs:href");
						String titleChap = chapLink.attr("title");
						System.out.println("Content Chap = " + urlChap + "   -Text=" + titleChap);

						comic.newestChapterName = titleChap;
						comic.newestChapterLink = urlChap;
					} catch (Exception ex) {
						comic.newestChapterName = "";
						comic.newestChapterLink = "";
					}

					System.out.println("----------------------");

					comics.add(comic);
				}
				
			}
			
		} catch (Exception e) {

		}

		results.put("comicSearch", comics);

	}

	/**
	 * Closes the current dialog, if any, then hands the hot list to the listener on the UI thread.
	 */
	private void deliverHot(Map<String, Object> results) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		listener.onHotComicsLoaded((List<ComicItem>) results.get("comics"));
	}

	/**
	 * Searches never show a dialog, so this method dismisses nothing before calling the listener.
	 */
	private void deliverSearch(Map<String, Object> results) {
		listener.onSearchComicsLoaded((List<ComicItem>) results.get("comicSearch"));
	}

	private void deliverNew(Map<String, Object> results) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		listener.onNewComicsLoaded((List<ComicItem>) results.get("comicNew"));
	}

	private void deliverNormal(Map<String, Object> results) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		listener.onNormalComicsLoaded((List<ComicItem>) results.get("comicNomal"));
	}

	/**
	 * Hot comics use a fixed page, so only the action code and loading flag are stored. The new
	 * map must be assigned before the task is constructed, since the task reads the field at that
	 * moment.
	 */
	@Override
	public void loadHotComics(String loadingFlag) {
		results = new HashMap<String, Object>();
		results.put(actionKey, hotType);
		results.put(hotLoadingKey, loadingFlag);

		// THREAD_POOL_EXECUTOR lets several loads run at once instead of queuing on AsyncTask's
		// serial executor; each load keeps its own map.
		new ComicTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void loadNewComics(String url, String loadingFlag) {
		results = new HashMap<String, Object>();
		results.put(actionKey, newType);
		results.put(newType + "url", url);
		results.put(topReadLoadingKey, loadingFlag);

		new ComicTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void loadNormalComics(String url, String loadingFlag) {
		results = new HashMap<String, Object>();
		results.put(actionKey, normalType);
		results.put(normalType + "url", url);
		results.put(mangaLoadingKey, loadingFlag);

		new ComicTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void searchComics(String url, String loadingFlag) {
		results = new HashMap<String, Object>();
		results.put(actionKey, searchType);
		results.put(searchType + "url", url);
		results.put(searchLoadingKey, loadingFlag);

		new ComicTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

}
