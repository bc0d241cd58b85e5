/*
 * Drives a browser through Selenium to capture one dashboard KPI and appends one CSV line per
 * cluster to kpis.csv. capturaKpi opens the dashboard, sets the technology, indicator and region
 * combo boxes, and clicks the filter button. It then reads three tables: numerators from
 * DataTables_Table_4, denominators from DataTables_Table_5 and results from DataTables_Table_3,
 * taking cells 7 and 8 of each row after the first. The i-th row of each table is joined by
 * position with a last-update stamp read from a tooltip. It returns true once the file is flushed
 * and closed, and false on any exception.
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

public class IRR_TOTAL_CLIENTE_FIBRA extends Kpi {

  @Override
  public boolean capturaKpi(WebDriver driver) {

    // Declared outside the try so the catch block can hand it to fecha from Kpi; it is still null
    // if opening the file throws.
    BufferedWriter csvWriter = null;
    try {
      String nome_kpi = "REPARO | FIBRA | IRR Total CLIENTE Fibra";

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
      // The true argument opens the file in append mode, so earlier lines are kept. The relative
      // path resolves against the working directory, and the other KPI classes here append to the
      // same file.
      FileWriter writer = new FileWriter(f, true);
      csvWriter = new BufferedWriter(writer);

      driver.navigate().to(URL_ELOS + "/Elos/Home");
      driver.findElement(By.linkText("Dashboards")).click();

      driver.navigate().to(URL_ELOS + "/Elos.Dashboard/Kpi");

      // Fixed four-second pause so the page has time to load before the next element lookup; each
      // later sleep does the same after a selection or click.
      Thread.sleep(4000);

      WebElement selectElement =
          driver.findElement(By.id("cboTecnologia"));

      Select select = new Select(selectElement);

      select.selectByVisibleText(tecnologia);

      Thread.sleep(4000);

      selectElement =
          driver.findElement(By.id("cboIndicador"));

      select = new Select(selectElement);

      // selectByVisibleText needs an exact match on the option text; if none matches, Selenium
      // throws NoSuchElementException, which ends in a false return.
      select.selectByVisibleText("Repetida 30 Dias Total Sem Preventiva - homologacao (cod. 231)");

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

      // Starts at 1 to skip the first tr. Cells are picked by position, so a row with fewer than
      // nine td cells adds a cluster but no numerators, and the write loop's get(i) then runs past
      // the shorter list.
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

      // Denominators are paired with clusters only by row index, so this table has to list the
      // same clusters in the same order as DataTables_Table_4; a shorter table makes get(i) throw
      // later.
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

      // Only the first matching element is read; if there is none, get(0) throws and the method
      // returns false.
      String texto_ultima_atualizacao = elements.get(0).getAttribute("data-original-title");

      String[] texto_ultima_atualizacao2 = texto_ultima_atualizacao.split(" ");

      // Keeps the fourth and fifth space-separated words of the tooltip: a title "w0 w1 w2 X Y"
      // gives "X Y". A title with fewer than five words throws ArrayIndexOutOfBoundsException.
      String data_atualizacao = texto_ultima_atualizacao2[3] + " " + texto_ultima_atualizacao2[4];

      for (int i = 0; i < nome_cluster.size(); i++) {

        // Nine quoted fields separated by semicolons: KPI name, cluster, the previous-month
        // numerator, denominator and result, the same three for the current month, then the update
        // stamp.
        linha =
            "\"" + nome_kpi + "\";\"" + nome_cluster.get(i) + "\";\"" + numerador_mes_passado.get(i)
                + "\";\"" + denominador_mes_passado.get(i) + "\";\"" + resultado_mes_passado.get(i)
                + "\";\"" + numerador_mes_atual.get(i) + "\";\"" + denominador_mes_atual.get(i)
                + "\";\"" + resultado_mes_atual.get(i) + "\";\"" + data_atualizacao + "\"\n";

        csvWriter.append(linha);

      }

      csvWriter.flush();
      csvWriter.close();

      return true;

    } catch (Exception ex) {
      // Every failure, from a missing element to an I/O error, is printed and reported as false
      // instead of being rethrown.
      ex.printStackTrace();
      fecha(csvWriter);
      return false;
    }

  }

}
