/*
 * Captures one dashboard KPI with Selenium and appends it to kpis.csv, one semicolon-separated row
 * per cluster. capturaKpi opens the file, sets the technology, indicator and region filters in
 * that order with fixed pauses, and clicks filter. It then reads the numerator, denominator and
 * result tables into parallel lists matched by row position. Last, it reads an update stamp from a
 * tooltip and writes the rows. URL_ELOS and fecha are inherited from Kpi.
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

public class CUMP_AGENDA_ALTAS_FIBRA extends Kpi {

	/**
	 * Returns true only after every row is written and the file closed; any exception from
	 * Selenium, the file or a list index is printed and gives false.
	 */
	@Override
	public boolean capturaKpi(WebDriver driver) {

		// Declared before the try so the catch can pass it to fecha; it is still null if the
		// failure comes before the file is opened.
		BufferedWriter csvWriter = null;
		try {
			// Dados para arquivo CSV
			String nome_kpi = "ALTAS | FIBRA | CUMP. AGENDA";

			// Listas
			List<String> nome_cluster = new ArrayList<String>();
			// Parallel lists: index i in each belongs to the cluster at nome_cluster index i, so
			// all three tables must list clusters in the same row order.
			List<String> numerador_mes_atual = new ArrayList<String>();
			List<String> numerador_mes_passado = new ArrayList<String>();
			List<String> denominador_mes_atual = new ArrayList<String>();
			List<String> denominador_mes_passado = new ArrayList<String>();
			List<String> resultado_mes_atual = new ArrayList<String>();
			List<String> resultado_mes_passado = new ArrayList<String>();

			// Linha
			String linha = "";

			// Abrir arquivo csv
			File f = new File("kpis.csv");
			// The true flag appends, so every run and every KPI class adds rows after what
			// kpis.csv in the working directory already holds; no header is written.
			FileWriter writer = new FileWriter(f, true);
			csvWriter = new BufferedWriter(writer);

			// Acessar pagina inicial do sistema
			driver.navigate().to(URL_ELOS + "/Elos/Home");
			driver.findElement(By.linkText("Dashboards")).click();
			driver.navigate().to(URL_ELOS + "/Elos.Dashboard/Kpi");

			// Esperar pagina carregar
			// The fixed pause after each action lets the page update before the next control or
			// table is looked up. Without it, findElement may run against content that is not
			// loaded yet.
			Thread.sleep(4000);

			WebElement selectElement = driver.findElement(By.id("cboTecnologia"));
			Select select = new Select(selectElement);
			select.selectByVisibleText("Premium");

			// Esperar pagina carregar
			Thread.sleep(4000);

			selectElement = driver.findElement(By.id("cboIndicador"));
			select = new Select(selectElement);
			select.selectByVisibleText("Prazo de Altas - Minima Agenda/SLA – (Siebel + NEXT)");

			// Esperar pagina carregar
			Thread.sleep(4000);

			selectElement = driver.findElement(By.id("cboRegiao"));
			select = new Select(selectElement);
			select.selectByVisibleText("SUDESTE");

			// Esperar pagina carregar
			Thread.sleep(4000);

			// Clicar no botão filtrar
			driver.findElement(By.id("btnFiltrar")).click();

			// Esperar pagina carregar
			Thread.sleep(4000);

			// Selecionar e recuperar texto tabela numerador
			WebElement tabela = driver.findElement(By.id("DataTables_Table_4"));
			List<WebElement> rows = tabela.findElements(By.tagName("tr"));
			// Starting at 1 skips the first tr; cells 0, 7 and 8 give the cluster name, the
			// previous month and the current month.
			for (int i = 1; i < rows.size(); i++) {
				List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));
				int cont = 0;
				for (WebElement col : cols) {
					if (cont == 0) {
						nome_cluster.add(col.getText());
					}
					// A row with fewer than nine td cells adds a name but no value here, which
					// shifts every later value out of step with its cluster.
					if (cont == 7) {
						numerador_mes_passado.add(col.getText());
					}
					if (cont == 8) {
						numerador_mes_atual.add(col.getText());
					}
					cont++;
				}
			}

			// Selecionar e recuperar texto tabela denominador
			tabela = driver.findElement(By.id("DataTables_Table_5"));
			// This table supplies no names; its values are paired with nome_cluster only by
			// position.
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

			// Selecionar e recuperar texto tabela resultado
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
			WebElement resultado = driver.findElement(By.id("divResultado"));
			resultado = resultado.findElement(By.className("panel-heading"));
			resultado = resultado.findElement(By.className("panel-heading-tools"));
			List<WebElement> elements = resultado.findElements(By.className("square-heading-tools"));

			// Atualizado em
			String[] texto_ultima_atualizacao = elements.get(0).getAttribute("data-original-title").split(" ");
			// Takes the fourth and fifth space-separated words, so a title "w0 w1 w2 D T" gives "D
			// T"; fewer than five words throws and the method returns false.
			String data_atualizacao = texto_ultima_atualizacao[3] + " " + texto_ultima_atualizacao[4];

			// Salvar arquivo CSV
			for (int i = 0; i < nome_cluster.size(); i++) {
				// Field order: KPI, cluster, previous-month numerator, denominator, result, then
				// current-month numerator, denominator, result, then the update stamp.
				linha = "\"" + nome_kpi + "\";" + "\"" + nome_cluster.get(i) + "\";" + "\""
						+ numerador_mes_passado.get(i) + "\";" + "\"" + denominador_mes_passado.get(i) + "\";" + "\""
						+ resultado_mes_passado.get(i) + "\";" + "\"" + numerador_mes_atual.get(i) + "\";" + "\""
						+ denominador_mes_atual.get(i) + "\";" + "\"" + resultado_mes_atual.get(i) + "\";" + "\""
						+ data_atualizacao + "\"\n";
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
