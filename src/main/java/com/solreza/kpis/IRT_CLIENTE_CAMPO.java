/*
 * Scrapes the "IRT Cliente - Campo" indicator from the dashboard with Selenium and appends its
 * per-cluster figures to kpis.csv. The single method sets three filters and clicks filter, pausing
 * four seconds after each step. It then collects cluster names and numerators, denominators and
 * results from three tables. The values are matched by row position and written as
 * semicolon-separated quoted lines with a shared update stamp. The boolean result tells the caller
 * whether the whole capture and write finished.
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

public class IRT_CLIENTE_CAMPO extends Kpi{

  @Override
  public boolean capturaKpi(WebDriver driver) {

    // Kept outside the try so the catch can pass it to fecha; it remains null if the FileWriter
    // constructor fails.
    BufferedWriter csvWriter = null;
    try{

      String nome_kpi = "REPARO | FIBRA | IRT Cliente - Campo";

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
      // Append mode: existing content of kpis.csv, including lines written by the other KPI
      // classes, is preserved.
      FileWriter writer = new FileWriter(f, true);
      csvWriter = new BufferedWriter(writer);

      driver.navigate().to(URL_ELOS + "/Elos/Home");
      driver.findElement(By.linkText("Dashboards")).click();

      driver.navigate().to(URL_ELOS + "/Elos.Dashboard/Kpi");

      // A fixed wait rather than a wait on a condition; if the page takes longer than four
      // seconds, the following findElement can fail and the method returns false.
      Thread.sleep(4000);

      WebElement selectElement =
          driver.findElement(By.id("cboTecnologia"));

      Select select = new Select(selectElement);

      select.selectByVisibleText(tecnologia);

      Thread.sleep(4000);

      selectElement =
          driver.findElement(By.id("cboIndicador"));

      select = new Select(selectElement);

      // Indicator choice is the only filter that differs from the sibling KPI classes; the text
      // must match the option exactly.
      select.selectByVisibleText("IRT Cliente - Campo");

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

      // Row 0 is skipped. Cell 0 is the cluster, and cells 7 and 8 hold the previous- and
      // current-month numerators.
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

      // Rows here carry no cluster column, so each denominator is tied to a cluster only by its
      // row index in DataTables_Table_4.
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

      // Results follow the same index pairing; fewer rows here than clusters makes
      // resultado_mes_passado.get(i) throw in the write loop.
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

      String texto_ultima_atualizacao = elements.get(0).getAttribute("data-original-title");

      String[] texto_ultima_atualizacao2 = texto_ultima_atualizacao.split(" ");

      // Tokens 3 and 4 of the space-split tooltip form the stamp, so "a b c D E" yields "D E".
      String data_atualizacao = texto_ultima_atualizacao2[3] + " " + texto_ultima_atualizacao2[4];

      // Bounded by the cluster count, so extra rows in the denominator or result tables are
      // ignored.
      for (int i = 0; i < nome_cluster.size(); i++) {

        linha =
            "\"" + nome_kpi + "\";\"" + nome_cluster.get(i) + "\";\"" + numerador_mes_passado.get(i)
                + "\";\"" + denominador_mes_passado.get(i) + "\";\"" + resultado_mes_passado.get(i)
                + "\";\"" + numerador_mes_atual.get(i) + "\";\"" + denominador_mes_atual.get(i)
                + "\";\"" + resultado_mes_atual.get(i) + "\";\"" + data_atualizacao + "\"\n";

        csvWriter.append(linha);

      }

      csvWriter.flush();
      // Reached only on success; on failure the writer is handed to fecha instead.
      csvWriter.close(); 

      return true;

    }
    catch(Exception ex) {
      // Any exception is printed and turned into false, so callers cannot tell which step failed.
      ex.printStackTrace();
      fecha(csvWriter);
      return false;
    }

  }
  
}
