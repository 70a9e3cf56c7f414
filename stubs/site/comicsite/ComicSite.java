// Stand-in for the comic website (www.nettruyen.com with its image host) and the remote-config
// server. Runs on 127.0.0.1 and is reached as the JVM's HTTP proxy, so requests carry absolute URIs.
package comicsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class ComicSite {
    public static final String SITE = "http://www.nettruyen.com";
    static final String IMG = "http://st.nettruyen.com/data/";
    public static final int PAGE_SIZE = 3;
    public static final String LONG_COMIC = "Kiem Si Bong Dem", ADULT_COMIC = "Dem Trang Do";
    /** Genre slug and name pairs, as the genre links of /tim-truyen carry them. */
    public static final String[][] GENRES = {{"action", "Action"}, {"hai-huoc", "Hài Hước"}, {"ngon-tinh", "Ngôn Tình"}, {"adult", "Adult"}};

    static final class Comic {
        final String name, slug, genres;
        final boolean done;
        final int chapters, views, index;

        Comic(int index, String name, String slug, String genres, boolean done, int chapters, int views) {
            this.index = index; this.name = name; this.slug = slug; this.genres = genres;
            this.done = done; this.chapters = chapters; this.views = views;
        }

        String url() { return SITE + "/truyen-tranh/" + slug; }
        String cover() { return IMG + "comics/" + index + "/" + slug + ".jpg"; }
        String chapUrl(int n) { return url() + "/chap-" + n + "/" + (index * 1000 + n); }
        String status() { return done ? "Hoàn thành" : "Đang tiến hành"; }
    }

    /** Newest-updated first. */
    static final List<Comic> COMICS = Arrays.asList(
            new Comic(1, LONG_COMIC, "kiem-si-bong-dem", "Action", false, 55, 98213),
            new Comic(2, "Co Nang Ban Tra", "co-nang-ban-tra", "Ngôn Tình", true, 4, 12040),
            new Comic(3, "Lop Hoc Vui Nhon", "lop-hoc-vui-nhon", "Hài Hước", true, 3, 30577),
            new Comic(4, "Rong Lua Phuong Dong", "rong-lua-phuong-dong", "Action", false, 6, 45102),
            new Comic(5, "Mua Hoa Anh Dao", "mua-hoa-anh-dao", "Ngôn Tình", true, 5, 8760),
            new Comic(6, ADULT_COMIC, "dem-trang-do", "Adult, Ngôn Tình", true, 3, 66001),
            new Comic(7, "Chu Meo Tham Tu", "chu-meo-tham-tu", "Hài Hước", false, 7, 23455),
            new Comic(8, "Hiep Khach Giang Ho", "hiep-khach-giang-ho", "Action, Hài Hước", true, 4, 51320),
            new Comic(9, "Tieu Doi Sam Set", "tieu-doi-sam-set", "Action", false, 12, 4210),
            new Comic(10, "Chuyen Tinh Mua Thu", "chuyen-tinh-mua-thu", "Ngôn Tình", false, 8, 7730),
            new Comic(11, "Vo Si Thanh Pho", "vo-si-thanh-pho", "Action", false, 9, 15880),
            new Comic(12, "Hen Uoc Duoi Trang", "hen-uoc-duoi-trang", "Ngôn Tình", false, 6, 3320),
            new Comic(13, "Ky Si Rong Bac", "ky-si-rong-bac", "Action", false, 10, 20415),
            new Comic(14, "Thu Gui Ban Nho", "thu-gui-ban-nho", "Ngôn Tình", false, 5, 9120),
            new Comic(15, "Quan Ca Phe Goc Pho", "quan-ca-phe-goc-pho", "Ngôn Tình", false, 7, 11004));
    /** Found only by a search, first: a comic with no chapter out yet, so its item has no chapter link. */
    static final Comic UPCOMING = new Comic(16, "Tham Tu Nhi", "tham-tu-nhi", "Hài Hước", false, 0, 0);
    public static final List<String> TITLES = COMICS.stream().map(c -> c.name).collect(Collectors.toList());

    private final HttpServer server;
    private final ExecutorService executor;

    private ComicSite(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static ComicSite start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "comic-site");
            t.setDaemon(true);
            return t;
        });
        ComicSite site = new ComicSite(server, executor);
        server.createContext("/", site::handle);
        server.setExecutor(executor);
        server.start();
        return site;
    }

    public int port() { return server.getAddress().getPort(); }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("remote.config.url", SITE + "/remote-config");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            String raw = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            Map<String, String> q = new HashMap<>();
            for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                q.put(kv.substring(0, i < 0 ? kv.length() : i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (path.lastIndexOf('.') > 0 && Arrays.asList("jpg", "jpeg", "png", "gif").contains(ext)) {
                String fmt = ext.equals("jpg") ? "jpeg" : ext;
                send(ex, 200, "image/" + fmt, image(path, fmt));
                return;
            }
            String html = null;
            if (path.equals("/remote-config")) {
                send(ex, 200, "application/json; charset=utf-8", remoteConfig().getBytes(StandardCharsets.UTF_8));
                return;
            } else if (path.equals("/truyen-con-trai")) {
                List<Comic> hot = new ArrayList<>(COMICS);
                hot.sort((a, b) -> b.views - a.views);
                html = list(hot, path, raw, q, false);
            } else if (path.equals("/tim-truyen") || path.matches("/tim-truyen/[a-z-]+")) {
                String genre = path.length() > 12 ? genreName(path.substring(12)) : "";
                String key = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                if (genre != null) {
                    List<Comic> found = COMICS.stream().filter(c -> c.genres.contains(genre)
                            && c.name.toLowerCase(Locale.ROOT).contains(key)
                            && (!"2".equals(q.get("status")) || c.done)).collect(Collectors.toList());
                    if (!key.isEmpty() && UPCOMING.name.toLowerCase(Locale.ROOT).contains(key)) found.add(0, UPCOMING);
                    html = list(found, path, raw, q, true);
                }
            } else if (path.startsWith("/truyen-tranh/")) {
                String[] parts = path.substring(14).split("/");
                Comic c = COMICS.stream().filter(x -> x.slug.equals(parts[0])).findFirst().orElse(null);
                if (c != null && parts.length == 1) html = comic(c);
                else if (c != null && parts.length == 3 && parts[1].matches("chap-\\d{1,4}")) {
                    int n = Integer.parseInt(parts[1].substring(5));
                    if (n >= 1 && n <= c.chapters && c.chapUrl(n).endsWith("/" + parts[2])) html = chapter(c, n);
                }
                // ?bare: the comic page without its content block.
                if (html != null && parts.length == 1 && q.containsKey("bare")) html = html.replaceFirst("<div class=\"detail-content\">.*?</div>", "");
            }
            if (html == null) send(ex, 404, "text/html; charset=utf-8", page("404", "<p>Không tìm thấy</p>").getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String genreName(String slug) {
        for (String[] g : GENRES) if (g[0].equals(slug)) return g[1];
        return null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<div id=\"ctl00_Body\"><div class=\"header\"></div><div class=\"main-nav hidden-xs\"></div>"
                + body + "<div class=\"footer\"></div></div></body></html>";
    }

    private static String info(String label, Object value) {
        return "<p><label>" + label + ":</label>" + value + "</p>";
    }

    /**
     * A paged list of items, with page links only when there are two pages or more; the genre page
     * and search also carry the genre modules.
     */
    private static String list(List<Comic> found, String path, String raw, Map<String, String> q, boolean modules) {
        int last = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int pageNo = Integer.parseInt(q.getOrDefault("page", "1"));
        StringBuilder b = new StringBuilder("<div class=\"ModuleContent\"><div class=\"items\">");
        for (int i = (pageNo - 1) * PAGE_SIZE; pageNo > 0 && i < Math.min(found.size(), pageNo * PAGE_SIZE); i++) {
            Comic c = found.get(i);
            b.append("<div class=\"item\"><figure><div class=\"image\"><a href=\"").append(c.url())
                    .append("\" title=\"Truyện tranh ").append(c.name).append("\"><img data-original=\"").append(c.cover())
                    .append("\" alt=\"").append(c.name).append("\"></a></div><figcaption><h3><a class=\"jtip\" href=\"")
                    .append(c.url()).append("\">").append(c.name).append("</a></h3><ul><li class=\"chapter\"><a href=\"")
                    .append(c.chapUrl(c.chapters)).append("\" title=\"Chapter ").append(c.chapters).append("\">Chapter ")
                    .append(c.chapters).append("</a></li></ul></figcaption></figure><div class=\"box_tootip\"><div class=\"message_main\">")
                    .append(info("Thể loại", c.genres)).append(info("Tình trạng", c.status()))
                    .append(info("Lượt xem", c.views)).append(info("Theo dõi", c.views / 20))
                    .append(info("Ngày cập nhật", (10 + c.index) + "/05/2019")).append("</div></div></div>");
            if (c.chapters == 0) b.delete(b.lastIndexOf("<li class=\"chapter\">"), b.lastIndexOf("</ul></figcaption>"));
        }
        String rest = Arrays.stream(raw.split("&")).filter(s -> !s.isEmpty() && !s.startsWith("page="))
                .collect(Collectors.joining("&"));
        b.append("</div></div>");
        if (last > 1) {
            b.append("<ul class=\"pagination\">");
            for (int p = 1; p <= last; p++) {
                b.append("<li><a href=\"").append(SITE).append(path).append('?').append(rest.isEmpty() ? "" : rest + "&")
                        .append("page=").append(p).append("\">").append(p).append("</a></li>");
            }
            b.append("</ul>");
        }
        if (modules) {
            b.append("<div class=\"ModuleContent\"><a href=\"").append(SITE).append("/tim-truyen?status=-1&amp;sort=10\">Truyện mới</a></div>")
                    .append("<div class=\"ModuleContent\"><a href=\"").append(SITE).append("/tim-truyen?status=2&amp;sort=30\">Hoàn thành</a></div>")
                    .append("<div class=\"ModuleContent\"><ul class=\"nav\">");
            for (String[] g : GENRES) b.append("<li><a href=\"").append(SITE).append("/tim-truyen/").append(g[0]).append("\">").append(g[1]).append("</a></li>");
            b.append("</ul></div>");
        }
        return page("Truyện tranh", b.toString());
    }

    private static String comic(Comic c) {
        StringBuilder b = new StringBuilder("<div class=\"detail-info\"><div class=\"row\"><div class=\"col-image\"><img src=\"")
                .append(c.cover()).append("\" alt=\"").append(c.name).append("\"></div><div class=\"col-info\"><h1 class=\"title-detail\">")
                .append(c.name).append("</h1><ul class=\"list-info\"><li>Tình trạng: ").append(c.status()).append("</li><li>Thể loại: ")
                .append(c.genres).append("</li><li>Lượt xem: ").append(c.views).append("</li></ul></div></div></div>")
                .append("<div class=\"detail-content\"><h3>Nội dung</h3><p>Truyện ").append(c.name)
                .append(" gồm ").append(c.chapters).append(" chương.</p></div><div class=\"list-chapter\"><ul>")
                .append("<li class=\"row heading\"><div>Số chương</div><div>Cập nhật</div></li>");
        for (int n = c.chapters; n >= 1; n--) {
            b.append("<li class=\"row\"><div class=\"chapter\"><a href=\"").append(c.chapUrl(n)).append("\">Chapter ").append(n)
                    .append("</a></div><div class=\"small\">").append(1 + n % 28).append("/04/2019</div></li>");
        }
        return page(c.name, b.append("</ul></div>").toString());
    }

    private static String chapter(Comic c, int n) {
        StringBuilder b = new StringBuilder("<div class=\"top\"><h1 class=\"txt-primary\"><a href=\"").append(c.url()).append("\">")
                .append(c.name).append("</a> <span>- Chapter ").append(n).append("</span></h1></div><div class=\"reading-detail\">");
        for (int p = 1; p <= 3; p++) {
            String img = IMG + "chapters/" + c.slug + "/" + n + "/" + p + ".jpg";
            b.append("<div class=\"page-chapter\"><img src=\"").append(img).append("\" data-original=\"").append(img).append("\"></div>");
        }
        return page(c.name + " Chapter " + n, b.append("</div>").toString());
    }

    /** The remote-config values served; tests may change them. */
    public final Map<String, String> config = new LinkedHashMap<>();

    {
        String apps = "[{\"id\":\"com.example.reader\",\"title\":\"Đọc Truyện Chữ\",\"description\":\"Truyện chữ ngoại tuyến\",\"thumbUrl\":\""
                + IMG + "apps/reader.png\"},{\"id\":\"com.example.puzzle\",\"title\":\"Ghép Hình\",\"description\":\"Trò chơi ghép hình\",\"thumbUrl\":\""
                + IMG + "apps/puzzle.png\"}]";
        String[] kv = {"check_firebase", "false", "version", "1.0", "display_ads", "false", "limit_display_ads", "3",
                "so_lan_download_chap", "5", "link_app_thay_the", "", "link_girl", SITE + "/tim-truyen/ngon-tinh?status=-1&sort=10", "apps", apps};
        for (int i = 0; i < kv.length; i += 2) config.put(kv[i], kv[i + 1]);
    }

    /**
     * Serves a flat JSON object of strings, the form the FirebaseRemoteConfig stub reads, not
     * Firebase's fetch response, which nests values under entries.
     */
    private String remoteConfig() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, String> e : config.entrySet()) {
            b.append(b.length() == 1 ? "" : ",").append('"').append(e.getKey()).append("\":\"")
                    .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return b.append('}').toString();
    }

    /** A plain image in a colour taken from the path. */
    private static byte[] image(String path, String fmt) throws IOException {
        BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 80; y++) for (int x = 0; x < 60; x++) img.setRGB(x, y, (path.hashCode() & 0xFFFFFF) ^ (y / 20 * 0x202020));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, fmt, out);
        return out.toByteArray();
    }
}
