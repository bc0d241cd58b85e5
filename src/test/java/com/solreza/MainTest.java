/*
 * Starts the dashboard server from stubs/ElosDashboard.java in a separate JVM and waits until its
 * port accepts connections. It then runs Main once with System.out redirected, keeping the printed
 * lines and the resulting kpis.csv in static fields. The parameterized test checks, per KPI class,
 * that it reported true and that its rows in kpis.csv, picked out by their first field, match the
 * expected lines in content and order. A separate test rewrites the served data so that an option
 * or a table row is missing, and expects capture to return false.
 */
package com.solreza;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solreza.kpis.IFI;
import com.solreza.kpis.IRR;
import com.solreza.model.Kpi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;

/**
 * Runs Main once against the dashboard stand-in, started as the README starts it on the loopback
 * address that surefire sets in elos.url, over a copy of stubs/elos.csv stamped 01/12/2026 08:30.
 */
class MainTest {

    /**
     * The path is relative, so it resolves against the working directory; the setup deletes it
     * before Main runs and reads it afterwards.
     */
    static final Path KPIS = Path.of("kpis.csv");
    /**
     * A copy of the stubs data inside the JUnit temporary directory, which the server reads;
     * escreveDados rewrites it between scenarios.
     */
    static Path dados;
    /**
     * The server process, kept here so paraPainel can stop it.
     */
    static Process painel;
    /**
     * Lines Main printed, one per KPI class.
     */
    static List<String> impresso;
    /**
     * kpis.csv as the full run left it; the failure test compares the file against this to show
     * nothing was added.
     */
    static List<String> gravado;

    /**
     * Runs once before every test, so all the capture tests check the results of a single Main
     * run.
     */
    @BeforeAll
    static void capturaTodos(@TempDir Path pasta) throws Exception {
        // Stops the run before it can reach a remote host; the port is later taken from this same
        // URL, so Main and the server agree on it.
        assertTrue(Kpi.URL_ELOS.startsWith("http://127.0.0.1:"), "elos.url must point at this machine");
        // Deleting the file first makes gravado reflect only this run.
        Files.deleteIfExists(KPIS);
        dados = pasta.resolve("elos.csv");
        // The predicate removes nothing, so the full data is served, stamped with the update time
        // that the expected rows end with.
        escreveDados(linha -> false);
        int porta = URI.create(Kpi.URL_ELOS).getPort();
        // The java binary of the running JDK executes the single-file source program directly; the
        // arguments are port then data file, matching args[0] and args[1] in the server's main,
        // and inheritIO sends the server's output to the test console.
        painel = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ElosDashboard.java", "" + porta, dados.toString()).inheritIO().start();
        // start() returns before the server binds its port, so connecting is retried up to 100
        // times with 300 ms pauses between tries: 99 pauses, about 30 seconds in all.
        for (int tentativa = 1;; tentativa++) {
            // try-with-resources closes the successful connection at once; it only proves the port
            // is open.
            try (Socket conexao = new Socket("127.0.0.1", porta)) {
                break;
            } catch (IOException recusada) {
                // On the hundredth refusal the last IOException propagates and fails the setup, so
                // every test in the class fails.
                if (tentativa == 100) {
                    throw recusada;
                }
                Thread.sleep(300);
            }
        }
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // An autoflushing UTF-8 buffer replaces the console so every line Main prints is captured.
        System.setOut(new PrintStream(saida, true, UTF_8));
        try {
            Main.main(new String[0]);
        } finally {
            // Restored in finally even if Main throws, so later output is not lost into the
            // buffer.
            System.setOut(original);
        }
        // Split into lines so each class's report can be matched as a whole line.
        impresso = saida.toString(UTF_8).lines().toList();
        // Files.readAllLines decodes as UTF-8, which the accented KPI names in the expected rows
        // require.
        gravado = Files.readAllLines(KPIS);
    }

    @AfterAll
    static void paraPainel() {
        // Without this, the separate server process would keep running after the tests.
        painel.destroy();
    }

    // The stand-in's data without the lines that remover picks, stamped with a fixed update time.
    static void escreveDados(Predicate<String> remover) throws IOException {
        // Each call starts from the full stubs file, so removals made by earlier calls do not
        // accumulate. The server rereads the data file on every request, so a rewrite takes effect
        // on the next page load without a restart.
        Files.write(dados, Files.readAllLines(Path.of("stubs/elos.csv")).stream().filter(remover.negate()).toList());
        // The time is set after the write, since writing would replace it. It is built in the
        // system zone, the same default zone the server formats it in, so the page shows the same
        // wall-clock time as the expected rows.
        Files.setLastModifiedTime(dados,
                FileTime.from(LocalDateTime.of(2026, 12, 1, 8, 30).atZone(ZoneId.systemDefault()).toInstant()));
    }

    /**
     * Returns the text before the first semicolon, i.e. the quoted KPI name: "\"REPARO | FIBRA |
     * IFI\";\"VTA\";…" gives "\"REPARO | FIBRA | IFI\"" with its quotes. A line with no semicolon
     * makes indexOf return -1, and substring then throws.
     */
    static String nomeKpi(String linha) {
        return linha.substring(0, linha.indexOf(';'));
    }

    /**
     * Each case is reported under its class name.
     */
    @ParameterizedTest(name = "{0}")
    @MethodSource("esperados")
    void capturaKpi(String classe, String esperado) {
        // The whole output is the failure message, so a false or missing report is shown beside
        // all the others.
        assertTrue(impresso.contains(classe + ": true"), String.join("\n", impresso));
        List<String> linhas = esperado.lines().toList();
        // One class can write several KPI names; GRUPO_EFICIENCIA_ALTAS_TOTAL, for instance,
        // writes EFICIENCIA, SALDO and CALCELAMENTO TÉCNICO rows, so the set gathers every name in
        // its expected block.
        Set<String> nomes = linhas.stream().map(MainTest::nomeKpi).collect(Collectors.toSet());
        // Keeps every kpis.csv line carrying one of those names, in file order, and compares the
        // lists whole. Missing, extra, duplicated or reordered rows all fail, as do rows with the
        // same name written by another class.
        assertEquals(linhas, gravado.stream().filter(linha -> nomes.contains(nomeKpi(linha))).toList());
    }

    @Test
    void opcaoAusenteOuTabelaCurtaDaFalse() throws IOException {
        // This test uses its own driver, closed in finally, because Main has already quit the one
        // it used.
        WebDriver driver = new HtmlUnitDriver(true);
        try {
            // The server builds each select's options from the data lines, so dropping every line
            // containing "IFI 15 Dias" removes that option from the page.
            escreveDados(linha -> linha.contains("IFI 15 Dias"));
            assertFalse(new IFI().capturaKpi(driver));
            // kpis.csv must still equal what the full run left, so the failed capture must have
            // written nothing.
            assertEquals(gravado, Files.readAllLines(KPIS));

            // This starts again from the full data, which restores the IFI lines, and drops only
            // the Reincidência rows whose filters end in SUDESTE, in table DataTables_Table_3,
            // with first cell RJO, leaving that table shorter.
            escreveDados(linha -> linha.contains("Reincidência") && linha.contains("SUDESTE;DataTables_Table_3;RJO"));
            assertFalse(new IRR().capturaKpi(driver));
        } finally {
            // Quit in finally so that a failed assertion does not leave the browser open.
            driver.quit();
        }
    }

    /**
     * Expected kpis.csv rows per class, in the order they must appear: KPI name, cluster, six
     * value cells and the update time, all quoted and separated by semicolons. Numbers keep the
     * page's forms, with a dot for thousands and a comma for decimals, as in "4.360" and "64,2%".
     * A "-" fills the cells a KPI lacks; EFICIENCIA_ALTAS_FIBRASIL's rows even end in "-" where
     * the others carry the update time.
     */
    static Stream<Arguments> esperados() {
        return Stream.of(
                Arguments.of("BACKLOG_DIAS_ALTAS_B2B_FIBRA", """
                        "ALTAS | FIBRA | BACKLOG DIAS B2B FIBRA [ Dados ]";"RJO";"-";"-";"-";"-";"-";"3,4";"01/12/2026 08:30"
                        "ALTAS | FIBRA | BACKLOG DIAS B2B FIBRA [ Dados ]";"VTA";"-";"-";"-";"-";"-";"3,2";"01/12/2026 08:30"
                        """),
                Arguments.of("BACKLOG_DIAS_ALTAS_COBRE", """
                        "ALTAS | COBRE | BACKLOG DIAS";"BHE";"-";"-";"-";"-";"-";"4,0";"01/12/2026 08:30"
                        "ALTAS | COBRE | BACKLOG DIAS";"INM";"-";"-";"-";"-";"-";"5,3";"01/12/2026 08:30"
                        """),
                Arguments.of("BACKLOG_DIAS_ALTAS_FIBRA", """
                        "ALTAS | FIBRA | BACKLOG DIAS";"RJO";"-";"-";"-";"-";"-";"3,4";"01/12/2026 08:30"
                        "ALTAS | FIBRA | BACKLOG DIAS";"VTA";"-";"-";"-";"-";"-";"3,2";"01/12/2026 08:30"
                        "ALTAS | FIBRA | BACKLOG DIAS";"SDE";"-";"-";"-";"-";"-";"11,6";"01/12/2026 08:30"
                        """),
                Arguments.of("BACKLOG_DIAS_REPAROS_COBRE", """
                        "REPARO | COBRE | BACKLOG DIAS";"BHE";"-";"-";"-";"-";"-";"0,6";"01/12/2026 08:30"
                        "REPARO | COBRE | BACKLOG DIAS";"RJO";"-";"-";"-";"-";"-";"6,2";"01/12/2026 08:30"
                        """),
                Arguments.of("BACKLOG_DIAS_REPAROS_FIBRA", """
                        "REPARO | FIBRA | BACKLOG DIAS";"INM";"-";"-";"-";"-";"-";"3,1";"01/12/2026 08:30"
                        "REPARO | FIBRA | BACKLOG DIAS";"VTA";"-";"-";"-";"-";"-";"2,6";"01/12/2026 08:30"
                        """),
                Arguments.of("CUMP_AGENDA_ALTAS_COBRE", """
                        "ALTAS | COBRE | CUMP. AGENDA";"BHE";"4.360";"6.791";"64,2%";"1.296";"1.750";"74,1%";"01/12/2026 08:30"
                        "ALTAS | COBRE | CUMP. AGENDA";"INM";"4.969";"7.299";"68,1%";"1.520";"1.612";"94,3%";"01/12/2026 08:30"
                        """),
                Arguments.of("CUMP_AGENDA_ALTAS_FIBRA", """
                        "ALTAS | FIBRA | CUMP. AGENDA";"RJO";"2.232";"2.396";"93,2%";"1.417";"1.828";"77,5%";"01/12/2026 08:30"
                        "ALTAS | FIBRA | CUMP. AGENDA";"VTA";"4.372";"4.799";"91,1%";"1.743";"2.141";"81,4%";"01/12/2026 08:30"
                        """),
                Arguments.of("CUMP_AGENDA_REPARO_COBRE", """
                        "REPARO | COBRE | CUMP. AGENDA";"SDE";"2.670";"3.290";"81,2%";"8.133";"8.811";"92,3%";"01/12/2026 08:30"
                        "REPARO | COBRE | CUMP. AGENDA";"BHE";"6.305";"8.567";"73,6%";"1.851";"1.864";"99,3%";"01/12/2026 08:30"
                        """),
                Arguments.of("CUMP_AGENDA_REPARO_FIBRA", """
                        "REPARO | FIBRA | CUMP. AGENDA";"INM";"2.444";"2.718";"89,9%";"6.933";"8.888";"78,0%";"01/12/2026 08:30"
                        "REPARO | FIBRA | CUMP. AGENDA";"RJO";"2.604";"3.043";"85,6%";"5.656";"7.853";"72,0%";"01/12/2026 08:30"
                        """),
                Arguments.of("EFICIENCIA_ALTAS_B2B", """
                        "ALTAS | TOTAL | EFICIENCIA B2B [ Dados ]";"INM";"-";"-";"-";"-";"-";"93,1%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | EFICIENCIA B2B [ Dados ]";"RJO";"-";"-";"-";"-";"-";"98,8%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | EFICIENCIA B2B [ Dados ]";"VTA";"-";"-";"-";"-";"-";"94,1%";"01/12/2026 08:30"
                        """),
                Arguments.of("EFICIENCIA_ALTAS_FIBRASIL", """
                        "ALTAS | TOTAL | EFICIENCIA Fibrasil";"RJO";"-";"-";"-";"-";"-";"98,8%";"-"
                        "ALTAS | TOTAL | EFICIENCIA Fibrasil";"VTA";"-";"-";"-";"-";"-";"94,1%";"-"
                        "ALTAS | TOTAL | EFICIENCIA Fibrasil";"SDE";"-";"-";"-";"-";"-";"90,6%";"-"
                        """),
                Arguments.of("GRUPO_EFICIENCIA_ALTAS_TOTAL", """
                        "ALTAS | TOTAL | EFICIENCIA";"BHE";"-";"-";"-";"-";"-";"98,1%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | EFICIENCIA";"INM";"-";"-";"-";"-";"-";"93,1%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | EFICIENCIA";"RJO";"-";"-";"-";"-";"-";"98,8%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | EFICIENCIA";"VTA";"-";"-";"-";"-";"-";"94,1%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | EFICIENCIA";"SDE";"-";"-";"-";"-";"-";"90,6%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | SALDO";"BHE";"-";"-";"-";"-";"-";"-108";"01/12/2026 08:30"
                        "ALTAS | TOTAL | SALDO";"INM";"-";"-";"-";"-";"-";"47";"01/12/2026 08:30"
                        "ALTAS | TOTAL | SALDO";"RJO";"-";"-";"-";"-";"-";"-37";"01/12/2026 08:30"
                        "ALTAS | TOTAL | SALDO";"VTA";"-";"-";"-";"-";"-";"-70";"01/12/2026 08:30"
                        "ALTAS | TOTAL | SALDO";"SDE";"-";"-";"-";"-";"-";"-19";"01/12/2026 08:30"
                        "ALTAS | TOTAL | CALCELAMENTO TÉCNICO";"BHE";"-";"-";"-";"-";"-";"4,3%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | CALCELAMENTO TÉCNICO";"INM";"-";"-";"-";"-";"-";"4,2%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | CALCELAMENTO TÉCNICO";"RJO";"-";"-";"-";"-";"-";"5,1%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | CALCELAMENTO TÉCNICO";"VTA";"-";"-";"-";"-";"-";"3,0%";"01/12/2026 08:30"
                        "ALTAS | TOTAL | CALCELAMENTO TÉCNICO";"SDE";"-";"-";"-";"-";"-";"1,0%";"01/12/2026 08:30"
                        """),
                Arguments.of("GRUPO_ME_SERVICOS_BACKLOG_DIAS_COBRE", """
                        "SERVIÇO | COBRE | BACKLOG DIAS";"BHE";"-";"-";"-";"-";"-";"0,9";"01/12/2026 08:30"
                        "SERVIÇO | COBRE | BACKLOG DIAS";"VTA";"-";"-";"-";"-";"-";"5,6";"01/12/2026 08:30"
                        "ME | COBRE | BACKLOG DIAS";"BHE";"-";"-";"-";"-";"-";"5,8";"01/12/2026 08:30"
                        "ME | COBRE | BACKLOG DIAS";"VTA";"-";"-";"-";"-";"-";"6,1";"01/12/2026 08:30"
                        """),
                Arguments.of("GRUPO_ME_SERVICOS_BACKLOG_DIAS_FIBRA", """
                        "SERVIÇO | FIBRA | BACKLOG DIAS";"RJO";"-";"-";"-";"-";"-";"7,5";"01/12/2026 08:30"
                        "SERVIÇO | FIBRA | BACKLOG DIAS";"SDE";"-";"-";"-";"-";"-";"6,7";"01/12/2026 08:30"
                        "ME | FIBRA | BACKLOG DIAS";"RJO";"-";"-";"-";"-";"-";"6,4";"01/12/2026 08:30"
                        "ME | FIBRA | BACKLOG DIAS";"SDE";"-";"-";"-";"-";"-";"8,6";"01/12/2026 08:30"
                        """),
                Arguments.of("IFI", """
                        "REPARO | FIBRA | IFI";"VTA";"812";"997";"81,4%";"7.436";"8.745";"85,0%";"01/12/2026 08:30"
                        "REPARO | FIBRA | IFI";"SDE";"5.172";"7.321";"70,6%";"4.676";"7.336";"63,7%";"01/12/2026 08:30"
                        """),
                Arguments.of("IRR", """
                        "REPARO | FIBRA | IRR";"BHE";"1.512";"2.477";"61,0%";"517";"803";"64,4%";"01/12/2026 08:30"
                        "REPARO | FIBRA | IRR";"RJO";"5.491";"8.568";"64,1%";"1.982";"2.812";"70,5%";"01/12/2026 08:30"
                        """),
                Arguments.of("IRR_TOTAL_CLIENTE_FIBRA", """
                        "REPARO | FIBRA | IRR Total CLIENTE Fibra";"INM";"3.813";"4.162";"91,6%";"4.407";"6.726";"65,5%";"01/12/2026 08:30"
                        "REPARO | FIBRA | IRR Total CLIENTE Fibra";"VTA";"3.681";"4.454";"82,6%";"3.126";"3.997";"78,2%";"01/12/2026 08:30"
                        """),
                Arguments.of("IRT_CLIENTE_CAMPO", """
                        "REPARO | FIBRA | IRT Cliente - Campo";"SDE";"4.282";"6.440";"66,5%";"5.805";"8.127";"71,4%";"01/12/2026 08:30"
                        "REPARO | FIBRA | IRT Cliente - Campo";"RJO";"8.397";"8.655";"97,0%";"4.677";"6.436";"72,7%";"01/12/2026 08:30"
                        """),
                Arguments.of("IRT_TOTAL_CLIENTE", """
                        "REPARO | FIBRA | IRT Total - Cliente";"BHE";"5.144";"8.388";"61,3%";"5.044";"7.376";"68,4%";"01/12/2026 08:30"
                        "REPARO | FIBRA | IRT Total - Cliente";"VTA";"1.112";"1.150";"96,7%";"727";"1.033";"70,4%";"01/12/2026 08:30"
                        """));
    }
}
