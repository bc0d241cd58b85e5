/*
 * Collects the "IRT Total - Cliente - (Siebel + NEXT)" indicator for each cluster of one region
 * and appends the figures to kpis.csv. capturaKpi navigates to the dashboard and applies the
 * filters in order, with four-second pauses between steps. It then reads three tables by column
 * position, joins them by row index, and adds a date taken from the last-update tooltip. A true
 * return means every line was appended and the writer closed; any exception yields false.
 */
package com.solreza.kpis;

import com.solreza.model.Kpi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

public class IRT_TOTAL_CLIENTE extends Kpi{

  @Override
  public boolean capturaKpi(WebDriver driver) {

    // Declared before the try so the catch block can reach it and pass it to fecha.
    BufferedWriter csvWriter = null;
    try{

      String nome_kpi = "REPARO | FIBRA | IRT Total - Cliente";

      String tecnologia = "Premium";
      String regiao = "SUDESTE";

      List<String> nome_cluster = new ArrayList<String>();
      List<String> numerador_mes_atual = new ArrayList<String>();
      List<String> numerador_mes_passado = new ArrayList<String>();
      List<String> denominador_mes_atual = new ArrayList<String>();
      List<String> denominador_mes_passado = new ArrayList<String>();
      List<String> resultado_mes_atual = new ArrayList<String>();
      List<String> resultado_mes_passado = new ArrayList<String>();

      String linha = "";

      File f = new File("kpis.csv");
      // Opens kpis.csv for appending, so each run adds lines after what earlier runs and the other
      // KPI classes wrote.
      FileWriter writer = new FileWriter(f, true);
      csvWriter = new BufferedWriter(writer);

      // The home page is loaded and its Dashboards link clicked before the KPI page is opened
      // directly by URL.
      driver.navigate().to(URL_ELOS + "/Elos/Home");
      driver.findElement(By.linkText("Dashboards")).click();

      driver.navigate().to(URL_ELOS + "/Elos.Dashboard/Kpi");

      Thread.sleep(4000);

      WebElement selectElement =
          driver.findElement(By.id("cboTecnologia"));

      Select select = new Select(selectElement);

      select.selectByVisibleText(tecnologia);

      Thread.sleep(4000);

      selectElement =
          driver.findElement(By.id("cboIndicador"));

      select = new Select(selectElement);

      // Must equal the option's visible text exactly, or Selenium throws and the method returns
      // false.
      select.selectByVisibleText("IRT Total - Cliente - (Siebel + NEXT)");

      Thread.sleep(4000);

      selectElement =
          driver.findElement(By.id("cboRegiao"));

      select = new Select(selectElement);

      select.selectByVisibleText(regiao);

      Thread.sleep(4000);

      driver.findElement(By.id("btnFiltrar")).click();

      Thread.sleep(4000);

      WebElement tabela = driver.findElement(By.id("DataTables_Table_4"));
      List<WebElement> rows = tabela.findElements(By.tagName("tr"));

      // Skips the first tr; each later row contributes the cluster from cell 0 and the numerators
      // from cells 7 and 8.
      for (int i = 1; i < rows.size(); i++) {

        List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));

        int cont = 0;
        for (WebElement col : cols) {

          // eh o cluster
          if(cont == 0)
          {
            nome_cluster.add(col.getText());
          }

          // eh o numerador mes passado
          if(cont == 7)
          {
            numerador_mes_passado.add(col.getText());
          }

          // eh o numerador mes atual
          if(cont == 8)
          {
            numerador_mes_atual.add(col.getText());
          }
            
          cont++;
        }

      }

      // Index i here must name the same cluster as index i in DataTables_Table_4, because nothing
      // but position links the two tables.
      tabela = driver.findElement(By.id("DataTables_Table_5"));
      rows = tabela.findElements(By.tagName("tr"));

      for (int i = 1; i < rows.size(); i++) {

        List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));

        int cont = 0;
        for (WebElement col : cols) {

          // eh o denominador mes anterior
          if(cont == 7)
          {
            denominador_mes_passado.add(col.getText());
          }

          // eh o denominador mes atual
          if(cont == 8)
          {
            denominador_mes_atual.add(col.getText());
          }
            
          cont++;
        }

      }

      // Result values are read from the same cell positions, 7 for the previous month and 8 for
      // the current one.
      tabela = driver.findElement(By.id("DataTables_Table_3"));
      rows = tabela.findElements(By.tagName("tr"));

      for (int i = 1; i < rows.size(); i++) {

        List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));

        int cont = 0;
        for (WebElement col : cols) {

          // eh o resultado mes anterior
          if(cont == 7)
          {
            resultado_mes_passado.add(col.getText());
          }

          // eh o resultado mes atual
          if(cont == 8)
          {
            resultado_mes_atual.add(col.getText());
          }
            
          cont++;
        }

      }

      WebElement resultado = driver.findElement(By.id("divResultado"));

      resultado = resultado.findElement(By.className("panel-heading"));

      resultado = resultado.findElement(By.className("panel-heading-tools"));

      List<WebElement> elements = resultado.findElements(By.className("square-heading-tools"));

      // The update text is read from the data-original-title attribute of the first
      // square-heading-tools element.
      String texto_ultima_atualizacao = elements.get(0).getAttribute("data-original-title");

      String[] texto_ultima_atualizacao2 = texto_ultima_atualizacao.split(" ");

      // With a tooltip "p q r S T", the split gives five tokens and the stamp becomes "S T"; fewer
      // tokens throw and nothing more is appended.
      String data_atualizacao = texto_ultima_atualizacao2[3] + " " + texto_ultima_atualizacao2[4];

      for (int i = 0; i < nome_cluster.size(); i++) {

        // Each line ends with "\n" and quotes every field, with semicolons as separators.
        linha =
            "\"" + nome_kpi + "\";\"" + nome_cluster.get(i) + "\";\"" + numerador_mes_passado.get(i)
                + "\";\"" + denominador_mes_passado.get(i) + "\";\"" + resultado_mes_passado.get(i)
                + "\";\"" + numerador_mes_atual.get(i) + "\";\"" + denominador_mes_atual.get(i)
                + "\";\"" + resultado_mes_atual.get(i) + "\";\"" + data_atualizacao + "\"\n";

        csvWriter.append(linha);

      }

      // Flushes the buffered lines to disk before closing, on the success path only.
      csvWriter.flush();
      csvWriter.close(); 

      return true;

    } catch (Exception ex) {
    // Stack trace goes to standard error; the writer is handed to fecha and the capture is
    // reported as failed.
    ex.printStackTrace();
    fecha(csvWriter);
    return false;
  }

  }
  
}
