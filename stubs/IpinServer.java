/*
 * Stand-in for the web application the Access Manager talks to (not part of this project).
 * Run without a build: java stubs/IpinServer.java [port] [folder]  (defaults 8080 and stubs).
 * Binds to 127.0.0.1, reads its users and companies from <folder>/accounts.txt, keeps the
 * licence rows that the program stores in memory, and serves the files of <folder>/www on GET.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IpinServer {

    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String[]> companies = new HashMap<>();
    /** company, person, MAC, location, signature, licence number */
    private final List<String[]> licenses = new ArrayList<>();
    private final Path www;

    IpinServer(Path folder) throws IOException {
        www = folder.resolve("www");
        for (String line : Files.readAllLines(folder.resolve("accounts.txt"))) {
            String[] f = line.split("\\|");
            if (f[0].equals("company")) companies.put(f[1], f);
            else if (f[0].equals("user")) users.put(f[1], f);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        IpinServer stub = new IpinServer(Paths.get(args.length > 1 ? args[1] : "stubs"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("IpinServer on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (ex.getRequestMethod().equals("GET")) {
            Path file = www.resolve(page);
            if (!page.isEmpty() && Files.isRegularFile(file)) body = Files.readAllBytes(file);
        } else {
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println("POST " + page + " " + form.keySet());
            String answer = null;
            synchronized (this) {
                if (page.equals("Gatekeeper2.asp")) answer = login(form);
                else if (page.equals("DbExec.asp")) answer = db(form);
            }
            if (answer != null) body = answer.getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", page.endsWith(".html") ? "text/html" : "text/plain");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // ci and pi arrive wrapped in single quotes
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1);
            }
            form.put(pair.substring(0, eq), value);
        }
        return form;
    }

    private String login(Map<String, String> form) {
        String[] u = users.get(form.get("uName"));
        if (u == null || !u[2].equals(form.get("pCode"))) {
            return "<html><body>logged=false</body></html>";
        }
        String[] c = companies.get(u[4]);
        return "<html><body>logged=true,validate=" + c[2] + ",PersID=" + u[3] + ",CompanyID=" + u[4]
                + ",seats=" + c[3] + ",MemberLevel=" + u[5] + ",SAMAuthentication=" + u[6]
                + ",ProjectPreview=" + u[7] + "</body></html>";
    }

    private String db(Map<String, String> form) {
        String ci = form.get("ci");
        switch (String.valueOf(form.get("ty"))) {
            case "3":
                return String.valueOf(rowsOf(ci).size());
            case "4":
                StringBuilder table = new StringBuilder("<table border=\"1\"><tr><th>Person</th><th>MAC</th><th>Location</th><th>License</th></tr>");
                for (String[] row : rowsOf(ci)) {
                    table.append("<tr><td>").append(escape(row[1])).append("</td><td>").append(escape(row[2]))
                            .append("</td><td>").append(escape(row[3])).append("</td><td>").append(row[5]).append("</td></tr>");
                }
                return table.append("</table>").toString();
            case "10":
                String[] admin = companies.get(ci);
                return admin == null || admin[5].equals("-") ? "" : admin[5];
            case "49":
                String[] company = companies.get(ci);
                return company == null || !Boolean.parseBoolean(company[4]) ? "null" : "true";
            case "8":
            case "2":
                return store(form, "1");
            case "6":
                return store(form, "2");
            default:
                // 7, 5 and 1 are licence lookups: a licence server's stand-in always refuses
                return "Error";
        }
    }

    private List<String[]> rowsOf(String company) {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : licenses) {
            if (row[0].equals(company)) rows.add(row);
        }
        return rows;
    }

    private String store(Map<String, String> form, String licence) {
        String[] row = {form.get("ci"), form.get("pi"), form.get("ma"), form.get("lo"), form.get("si"), licence};
        for (String value : row) {
            if (value == null || value.isEmpty() || value.equals("null")) return "Error";
        }
        licenses.removeIf(r -> r[0].equals(row[0]) && r[2].equals(row[2]) && r[5].equals(licence));
        licenses.add(row);
        System.out.println("stored licence " + licence + " of company " + row[0] + " for " + row[2] + " at " + row[3]);
        return "ok";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
