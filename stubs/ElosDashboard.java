// Stand-in for the Elos dashboard server, which can't be reached from here. It serves the home page,
// the four dashboard pages with their filter selects, the update time and the result tables that the
// KPI classes read, all computed from a data file. No login, no JavaScript, no styling.
// Start: java stubs/ElosDashboard.java PORT DATAFILE  (listens on 127.0.0.1 only)
// Data file: UTF-8, one table row a line, PAGE;NAME=value&NAME=value;TABLE;cell0;cell1;...
// Lines that start with # are comments.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ElosDashboard {

    // Header rows that the tables of each page carry before their data rows.
    static final Map<String, Integer> CABECALHOS =
            Map.of("Kpi", 1, "DesempenhoInstalacao", 2, "DesempenhoReparo", 2, "DesempenhoServico", 4);

    public static void main(String[] args) throws IOException {
        Path dados = Path.of(args[1]);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        servidor.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            String pagina = caminho.replaceFirst("^/Elos\\.Dashboard/", "");
            String html = null;
            if (caminho.equals("/Elos/Home")) {
                html = "<a href=\"/Elos.Dashboard/Kpi\">Dashboards</a>";
            } else if (!pagina.equals(caminho) && CABECALHOS.containsKey(pagina)) {
                html = pagina(pagina, troca.getRequestURI().getRawQuery(), dados);
            }
            byte[] corpo = ("<html><body>" + (html == null ? "Not found" : html) + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            troca.sendResponseHeaders(html == null ? 404 : 200, corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        });
        servidor.start();
    }

    // The page's form, update time and, once the form was sent (a query is present), its tables
    // with the rows whose filters equal every chosen non-empty value.
    static String pagina(String pagina, String consulta, Path dados) throws IOException {
        Map<String, String> escolhidos = pares(consulta == null ? "" : consulta, true);
        Map<String, Set<String>> filtros = new LinkedHashMap<>();
        Map<String, StringBuilder> tabelas = new LinkedHashMap<>();
        for (String linha : Files.readAllLines(dados, StandardCharsets.UTF_8)) {
            String[] campos = linha.split(";", -1);
            if (linha.startsWith("#") || !campos[0].equals(pagina)) {
                continue;
            }
            Map<String, String> filtrosLinha = pares(campos[1], false);
            boolean confere = true;
            for (Map.Entry<String, String> filtro : filtrosLinha.entrySet()) {
                filtros.computeIfAbsent(filtro.getKey(), nome -> new LinkedHashSet<>()).add(filtro.getValue());
            }
            for (Map.Entry<String, String> escolhido : escolhidos.entrySet()) {
                confere &= escolhido.getValue().isEmpty()
                        || escolhido.getValue().equals(filtrosLinha.get(escolhido.getKey()));
            }
            StringBuilder tabela = tabelas.computeIfAbsent(campos[2], id -> new StringBuilder());
            if (confere) {
                tabela.append("<tr>");
                for (int i = 3; i < campos.length; i++) {
                    tabela.append("<td>").append(escapa(campos[i])).append("</td>");
                }
                tabela.append("</tr>\n");
            }
        }

        StringBuilder html = new StringBuilder("<form method=\"get\" action=\"/Elos.Dashboard/" + pagina + "\">\n");
        for (Map.Entry<String, Set<String>> filtro : filtros.entrySet()) {
            String nome = escapa(filtro.getKey());
            html.append("<select id=\"").append(nome).append("\" name=\"").append(nome).append("\">")
                    .append("<option value=\"\">Todos</option>");
            for (String valor : filtro.getValue()) {
                html.append("<option value=\"").append(escapa(valor)).append('"')
                        .append(valor.equals(escolhidos.get(filtro.getKey())) ? " selected" : "")
                        .append('>').append(escapa(valor)).append("</option>");
            }
            html.append("</select>\n");
        }
        String atualizado = "Dados atualizados em: "
                + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(Files.getLastModifiedTime(dados).toMillis()));
        html.append("<button type=\"submit\" id=\"btnFiltrar\">Filtrar</button>\n</form>\n")
                .append("<div id=\"divResultado\"><div class=\"panel-heading\"><div class=\"panel-heading-tools\">")
                .append("<span class=\"square-heading-tools\" title=\"").append(atualizado)
                .append("\" data-original-title=\"").append(atualizado).append("\"></span></div></div>\n");
        if (consulta != null) {
            for (Map.Entry<String, StringBuilder> tabela : tabelas.entrySet()) {
                html.append("<table id=\"").append(escapa(tabela.getKey())).append("\">\n")
                        .append("<tr><th>Cluster</th></tr>\n".repeat(CABECALHOS.get(pagina)))
                        .append(tabela.getValue()).append("</table>\n");
            }
        }
        return html.append("</div>").toString();
    }

    // NAME=value pairs joined by '&', URL-decoded when they come from a query.
    static Map<String, String> pares(String texto, boolean decodifica) {
        Map<String, String> pares = new LinkedHashMap<>();
        for (String par : texto.split("&")) {
            String[] nomeValor = par.split("=", 2);
            if (nomeValor.length == 2) {
                pares.put(decodifica ? URLDecoder.decode(nomeValor[0], StandardCharsets.UTF_8) : nomeValor[0],
                        decodifica ? URLDecoder.decode(nomeValor[1], StandardCharsets.UTF_8) : nomeValor[1]);
            }
        }
        return pares;
    }

    static String escapa(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
