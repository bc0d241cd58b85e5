/*
 * Scrapes the installation dashboard with fixed region, technology, segment, product and
 * sub-product filters, and appends one semicolon-separated line per table row to kpis.csv.
 * capturaKpi works in a fixed order: navigate, set each filter, click filter, read the table, read
 * the update time from a tooltip, then write. It returns true once the file is written and closed,
 * or false if any step throws.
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

public class BACKLOG_DIAS_ALTAS_B2B_FIBRA extends Kpi {

	@Override
	public boolean capturaKpi(WebDriver driver) {

		BufferedWriter csvWriter = null;
		try {

			String nome_kpi = "ALTAS | FIBRA | BACKLOG DIAS B2B FIBRA [ Dados ]";
			List<String> nome_cluster = new ArrayList<String>();
			List<String> resultado_mes_atual = new ArrayList<String>();

			String linha = "";

			File f = new File("kpis.csv");

			// The second argument opens kpis.csv, relative to the working directory, in append
			// mode, so each run adds lines after earlier ones.
			FileWriter writer = new FileWriter(f, true);
			csvWriter = new BufferedWriter(writer);

			driver.navigate().to(URL_ELOS + "/Elos/Home");
			driver.findElement(By.linkText("Dashboards")).click();
			driver.navigate().to(URL_ELOS + "/Elos.Dashboard/DesempenhoInstalacao");

			// Fixed four-second pauses let the page reload after each step; if it is still
			// loading, the next lookup throws and the method returns false.
			Thread.sleep(4000);

			// Filtra regiao
			WebElement selectElement = driver.findElement(By.id("cboRegiao"));
			Select select = new Select(selectElement);
			select.selectByVisibleText("SUDESTE");

			Thread.sleep(4000);
			
			//Filtra tecnologia
			selectElement = driver.findElement(By.id("cboTecnologia"));
			select = new Select(selectElement);
			select.selectByVisibleText("Premium");

			Thread.sleep(4000);
			
			//Filtra Segmento
			selectElement = driver.findElement(By.id("cboSegmento"));
			select = new Select(selectElement);
			select.selectByVisibleText("B2B");

			Thread.sleep(4000);
			
			//Filtra Produto
			selectElement = driver.findElement(By.id("cboProduto"));
			select = new Select(selectElement);
			select.selectByVisibleText("TELECOM");

			Thread.sleep(4000);
			
			//Filtra Sub Produto
			selectElement = driver.findElement(By.id("cboProdutoSub"));
			select = new Select(selectElement);
			select.selectByVisibleText("DADOS");

			Thread.sleep(4000);
			
			//Clica no filtro
			driver.findElement(By.id("btnFiltrar")).click();

			Thread.sleep(4000);
			
			//Captura tabela
			WebElement tabela = driver.findElement(By.id("DataTables_Table_1"));
			List<WebElement> rows = tabela.findElements(By.tagName("tr"));
			// Starts at index 2, skipping the first two tr elements; column 0 holds the cluster
			// and column 9 the value, and later pairing by index needs every data row to have at
			// least ten cells.
			for (int i = 2; i < rows.size(); i++) {

				List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));

				int cont = 0;
				for (WebElement col : cols) {
					if (cont == 0) {
						nome_cluster.add(col.getText());
					}

					if (cont == 9) {
						resultado_mes_atual.add(col.getText());
					}

					cont++;
				}
			}

			//Captura data dos dados
			WebElement resultado = driver.findElement(By.id("divResultado"));
			resultado = resultado.findElement(By.className("panel-heading"));
			resultado = resultado.findElement(By.className("panel-heading-tools"));
			List<WebElement> elements = resultado.findElements(By.className("square-heading-tools"));
			// Words 3 and 4 of the space-split title are rejoined, so "A B C D E" gives "D E"; a
			// title with fewer than five words throws and returns false.
			String[] texto_ultima_atualizacao = elements.get(0).getAttribute("title").split(" ");
			String data_atualizacao = texto_ultima_atualizacao[3] + " " + texto_ultima_atualizacao[4];
			
			for (int i = 0; i < nome_cluster.size(); i++) {
				// Nine quoted fields: KPI name, cluster, five "-" placeholders, value and update
				// time.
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
