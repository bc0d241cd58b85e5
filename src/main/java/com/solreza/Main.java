/*
 * Builds one instance of each of the nineteen KPI classes and runs their captures one after
 * another through a single headless HtmlUnit browser, printing one result line per class. The
 * driver is created before the first capture, shared by all of them, and quit only after the last
 * one.
 */
package com.solreza;

import com.solreza.kpis.BACKLOG_DIAS_ALTAS_B2B_FIBRA;
import com.solreza.kpis.BACKLOG_DIAS_ALTAS_COBRE;
import com.solreza.kpis.BACKLOG_DIAS_ALTAS_FIBRA;
import com.solreza.kpis.BACKLOG_DIAS_REPAROS_COBRE;
import com.solreza.kpis.BACKLOG_DIAS_REPAROS_FIBRA;
import com.solreza.kpis.CUMP_AGENDA_ALTAS_COBRE;
import com.solreza.kpis.CUMP_AGENDA_ALTAS_FIBRA;
import com.solreza.kpis.CUMP_AGENDA_REPARO_COBRE;
import com.solreza.kpis.CUMP_AGENDA_REPARO_FIBRA;
import com.solreza.kpis.EFICIENCIA_ALTAS_B2B;
import com.solreza.kpis.EFICIENCIA_ALTAS_FIBRASIL;
import com.solreza.kpis.GRUPO_EFICIENCIA_ALTAS_TOTAL;
import com.solreza.kpis.GRUPO_ME_SERVICOS_BACKLOG_DIAS_COBRE;
import com.solreza.kpis.GRUPO_ME_SERVICOS_BACKLOG_DIAS_FIBRA;
import com.solreza.kpis.IFI;
import com.solreza.kpis.IRR;
import com.solreza.kpis.IRR_TOTAL_CLIENTE_FIBRA;
import com.solreza.kpis.IRT_CLIENTE_CAMPO;
import com.solreza.kpis.IRT_TOTAL_CLIENTE;
import com.solreza.model.Kpi;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;

/**
 * Captures every KPI in turn with one browser and prints, per class, whether its rows went to
 * kpis.csv.
 */
public class Main {

    public static void main(String[] args) {

        // The array order sets both the order of the captures and the order of the printed lines.
        Kpi[] kpis = { new BACKLOG_DIAS_ALTAS_B2B_FIBRA(), new BACKLOG_DIAS_ALTAS_COBRE(),
                new BACKLOG_DIAS_ALTAS_FIBRA(), new BACKLOG_DIAS_REPAROS_COBRE(), new BACKLOG_DIAS_REPAROS_FIBRA(),
                new CUMP_AGENDA_ALTAS_COBRE(), new CUMP_AGENDA_ALTAS_FIBRA(), new CUMP_AGENDA_REPARO_COBRE(),
                new CUMP_AGENDA_REPARO_FIBRA(), new EFICIENCIA_ALTAS_B2B(), new EFICIENCIA_ALTAS_FIBRASIL(),
                new GRUPO_EFICIENCIA_ALTAS_TOTAL(), new GRUPO_ME_SERVICOS_BACKLOG_DIAS_COBRE(),
                new GRUPO_ME_SERVICOS_BACKLOG_DIAS_FIBRA(), new IFI(), new IRR(), new IRR_TOTAL_CLIENTE_FIBRA(),
                new IRT_CLIENTE_CAMPO(), new IRT_TOTAL_CLIENTE() };

        // The true argument turns on HtmlUnit's JavaScript support for every page the captures
        // load.
        WebDriver driver = new HtmlUnitDriver(true);
        for (Kpi kpi : kpis) {
            // Prints lines such as "IFI: true"; MainTest searches the output for exactly this
            // form, so changing it breaks those checks.
            System.out.println(kpi.getClass().getSimpleName() + ": " + kpi.capturaKpi(driver));
        }
        driver.quit();
    }
}
