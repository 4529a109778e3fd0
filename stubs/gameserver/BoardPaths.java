package gameserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the game's web pages (not rebuilt here): the batch notice (/board/batch-notice[/path],
 * for gid and locale, dark with theme=dark), a community's home page (/community/ID) and any other
 * page the SDK's web dialogs open (/web/...). Each page is plain HTML that shows what its request
 * asked for.
 */
final class BoardPaths {
    private BoardPaths() {
    }

    static void page(GameServer server, HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.startsWith("/board/batch-notice")) {
            if (!query.containsKey("gid") || !query.containsKey("locale")) {
                GameServer.send(exchange, 400, "text/plain", "gid and locale are required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String commId = query.get("commId");
            if (commId != null && !server.batchNotices.contains(Long.parseLong(commId))) {
                GameServer.send(exchange, 404, "text/plain", ("No batch notice " + commId).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        boolean dark = "dark".equals(query.get("theme"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>").append(escape(path))
                .append("</title></head><body style=\"background:").append(dark ? "#121212;color:#EEEEEE" : "#FFFFFF;color:#111111")
                .append("\"><h1>").append(escape(path)).append("</h1>");
        query.forEach((key, value) -> html.append("<p id=\"").append(escape(key)).append("\">").append(escape(value)).append("</p>"));
        html.append("</body></html>");
        GameServer.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
