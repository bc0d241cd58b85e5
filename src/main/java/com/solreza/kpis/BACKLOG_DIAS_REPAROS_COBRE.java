/*
 * Scrapes the repair dashboard filtered to region SUDESTE and technology Massivo, and appends one
 * semicolon-separated line per table row to kpis.csv. capturaKpi navigates, sets both filters with
 * a pause after each, clicks filter, reads the table and the update time, then writes. It returns
 * true after closing the file, or false if any step throws.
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

public class BACKLOG_DIAS_REPAROS_COBRE extends Kpi {

	@Override
	public boolean capturaKpi(WebDriver driver) {

		BufferedWriter csvWriter = null;
		try {

			String nome_kpi = "REPARO | COBRE | BACKLOG DIAS";
			List<String> nome_cluster = new ArrayList<String>();
			List<String> resultado_mes_atual = new ArrayList<String>();

			String linha = "";

			File f = new File("kpis.csv");

			// Append mode keeps earlier lines in kpis.csv; each run adds to the end.
			FileWriter writer = new FileWriter(f, true);
			csvWriter = new BufferedWriter(writer);

			driver.navigate().to(URL_ELOS + "/Elos/Home");
			driver.findElement(By.linkText("Dashboards")).click();
			driver.navigate().to(URL_ELOS + "/Elos.Dashboard/DesempenhoReparo");

			Thread.sleep(4000);

			// Filtra regiao
			WebElement selectElement = driver.findElement(By.id("cboRegiao"));
			Select select = new Select(selectElement);
			select.selectByVisibleText("SUDESTE");

			Thread.sleep(4000);

			// Filtra tecnologia
			selectElement = driver.findElement(By.id("cboTecnologia"));
			select = new Select(selectElement);
			select.selectByVisibleText("Massivo");

			Thread.sleep(4000);

			// Clica no filtro
			driver.findElement(By.id("btnFiltrar")).click();

			Thread.sleep(4000);

			// Captura tabela
			WebElement tabela = driver.findElement(By.id("DataTables_Table_1"));
			List<WebElement> rows = tabela.findElements(By.tagName("tr"));
			// Index 2 skips the first two tr elements; the value is read from cell 21, so a data
			// row needs at least 22 cells to stay paired by index with its cluster.
			for (int i = 2; i < rows.size(); i++) {

				List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));

				int cont = 0;
				for (WebElement col : cols) {
					if (cont == 0) {
						nome_cluster.add(col.getText());
					}
					if (cont == 21) {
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

			// Here the timestamp text is read from data-original-title, not title; words 3 and 4
			// are kept, so "A B C D E" gives "D E".
			String[] texto_ultima_atualizacao = elements.get(0).getAttribute("data-original-title").split(" ");
			String data_atualizacao = texto_ultima_atualizacao[3] + " " + texto_ultima_atualizacao[4];

			for (int i = 0; i < nome_cluster.size(); i++) {
				// The five "-" fields fill the slots between cluster and value, giving nine quoted
				// fields per line.
				linha = "\"" + nome_kpi + "\";\"" + nome_cluster.get(i) + "\";\"-\";\"-\";\"-\";\"-\";\"-\";\""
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
