/*
 * Scrapes the KPI dashboard for one indicator with technology Massivo and region SUDESTE, and
 * appends to kpis.csv one line per cluster with numerator, denominator and result for two months.
 * capturaKpi sets the filters in order, clicks filter, then reads three tables: table 4 gives
 * cluster names and numerators, table 5 denominators, table 3 results. The six value lists are
 * joined with the names purely by row index. It returns true after closing the file, or false if
 * any step throws.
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

public class CUMP_AGENDA_ALTAS_COBRE extends Kpi {

	@Override
	public boolean capturaKpi(WebDriver driver) {

		BufferedWriter csvWriter = null;
		try {

			String nome_kpi = "ALTAS | COBRE | CUMP. AGENDA";
			List<String> nome_cluster = new ArrayList<String>();
			List<String> numerador_mes_atual = new ArrayList<String>();
			List<String> numerador_mes_passado = new ArrayList<String>();
			List<String> denominador_mes_atual = new ArrayList<String>();
			List<String> denominador_mes_passado = new ArrayList<String>();
			List<String> resultado_mes_atual = new ArrayList<String>();
			List<String> resultado_mes_passado = new ArrayList<String>();

			String linha = "";

			File f = new File("kpis.csv");

			// Append mode keeps earlier lines in kpis.csv, so this KPI's lines follow those of
			// other runs.
			FileWriter writer = new FileWriter(f, true);
			csvWriter = new BufferedWriter(writer);

			driver.navigate().to(URL_ELOS + "/Elos/Home");
			driver.findElement(By.linkText("Dashboards")).click();
			driver.navigate().to(URL_ELOS + "/Elos.Dashboard/Kpi");

			Thread.sleep(4000);

			// Filtra Tecnologia
			WebElement selectElement = driver.findElement(By.id("cboTecnologia"));
			Select select = new Select(selectElement);
			select.selectByVisibleText("Massivo");

			Thread.sleep(4000);

			// Filtra indicador
			selectElement = driver.findElement(By.id("cboIndicador"));
			select = new Select(selectElement);
			select.selectByVisibleText("Prazo de Altas - Minima Agenda/SLA \u2013 (Siebel + NEXT)");

			Thread.sleep(4000);

			// Filtra regiao
			selectElement = driver.findElement(By.id("cboRegiao"));
			select = new Select(selectElement);
			select.selectByVisibleText("SUDESTE");

			Thread.sleep(4000);

			// Clica no filtro
			driver.findElement(By.id("btnFiltrar")).click();

			Thread.sleep(4000);

			// Captura tabela
			WebElement tabela = driver.findElement(By.id("DataTables_Table_4"));
			List<WebElement> rows = tabela.findElements(By.tagName("tr"));
			// Index 1 skips one header tr; cell 0 is the cluster, cell 7 the previous month and
			// cell 8 the current month, as the list names show.
			for (int i = 1; i < rows.size(); i++) {

				List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));

				int cont = 0;
				for (WebElement col : cols) {
					if (cont == 0) {
						nome_cluster.add(col.getText());
					}
					if (cont == 7) {
						numerador_mes_passado.add(col.getText());
					}
					if (cont == 8) {
						numerador_mes_atual.add(col.getText());
					}
					cont++;
				}
			}

			// Captura tabela
			tabela = driver.findElement(By.id("DataTables_Table_5"));
			rows = tabela.findElements(By.tagName("tr"));
			for (int i = 1; i < rows.size(); i++) {

				List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));

				int cont = 0;
				for (WebElement col : cols) {
					if (cont == 7) {
						denominador_mes_passado.add(col.getText());
					}
					if (cont == 8) {
						denominador_mes_atual.add(col.getText());
					}
					cont++;
				}
			}

			// Captura tabela
			tabela = driver.findElement(By.id("DataTables_Table_3"));
			rows = tabela.findElements(By.tagName("tr"));
			for (int i = 1; i < rows.size(); i++) {

				List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));

				int cont = 0;
				for (WebElement col : cols) {
					if (cont == 7) {
						resultado_mes_passado.add(col.getText());
					}
					if (cont == 8) {
						resultado_mes_atual.add(col.getText());
					}
					cont++;
				}
			}

			// Captura data dos dados
			WebElement resultado = driver.findElement(By.id("divResultado"));
			resultado = resultado.findElement(By.className("panel-heading"));
			resultado = resultado.findElement(By.className("panel-heading-tools"));
			List<WebElement> elements = resultado.findElements(By.className("square-heading-tools"));
			// Words 3 and 4 of the space-split data-original-title form the timestamp, so "A B C D
			// E" gives "D E"; fewer than five words throws.
			String[] texto_ultima_atualizacao = elements.get(0).getAttribute("data-original-title").split(" ");
			String data_atualizacao = texto_ultima_atualizacao[3] + " " + texto_ultima_atualizacao[4];

			for (int i = 0; i < nome_cluster.size(); i++) {
				// Field order is name, cluster, previous numerator, denominator and result, then
				// current numerator, denominator and result, then update time; a value table with
				// fewer rows than table 4 throws here.
				linha = "\"" + nome_kpi + "\";\"" + nome_cluster.get(i) + "\";\"" + numerador_mes_passado.get(i)
						+ "\";\"" + denominador_mes_passado.get(i) + "\";\"" + resultado_mes_passado.get(i) + "\";\""
						+ numerador_mes_atual.get(i) + "\";\"" + denominador_mes_atual.get(i) + "\";\""
						+ resultado_mes_atual.get(i) + "\";\"" + data_atualizacao + "\"\n";
				csvWriter.append(linha);
			}

			csvWriter.flush();
			csvWriter.close();

			return true;

		} catch (Exception ex) {
			ex.printStackTrace();
			fecha(csvWriter);
			return false;
		}

	}

}
