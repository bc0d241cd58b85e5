package com.solreza.model;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import org.openqa.selenium.WebDriver;

/**
 * Fields stay at Java defaults until set: numbers read 0, strings and data_atualizado null.
 */
public abstract class Kpi {
    /**
     * Base address of the Elos dashboard: the system property elos.url, or the company's server.
     */
    public static final String URL_ELOS = System.getProperty("elos.url", "http://10.31.36.30");

    public int idKapi;
    public String atividade;
    public String tecnologia;
    public String indicador;
    public Date data_atualizado;
    public double meta;

    public double cluster_bhe_atual;
    public double cluster_inm_atual;
    public double cluster_rjo_atual;
    public double cluster_vta_atual;
    public double cluster_sde_atual;
    public double cluster_bhe_m_1;
    public double cluster_inm_m_1;
    public double cluster_rjo_m_1;
    public double cluster_vta_m_1;
    public double cluster_sde_m_1;

    /**
     * Each subclass drives the given WebDriver itself.
     */
    public abstract boolean capturaKpi(WebDriver driver);

    /**
     * Closes the kpis.csv writer of a failed capture, if it was opened, so its file is released.
     */
    protected static void fecha(Writer csvWriter) {
        try {
            if (csvWriter != null) {
                csvWriter.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
