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

/**
 * Reads installation efficiency for SUDESTE, segment B2B, product TELECOM and subproduct DADOS,
 * and appends one CSV row per cluster to kpis.csv.
 */
public class EFICIENCIA_ALTAS_B2B extends Kpi {

	/**
	 * Any exception, such as a missing element, an unmatched option or a short update text, is
	 * printed and returns false.
	 */
	@Override
	public boolean capturaKpi(WebDriver driver) {

		BufferedWriter csvWriter = null;
		try {

			// Dados para arquivo CSV
			String nome_kpi = "ALTAS | TOTAL | EFICIENCIA B2B [ Dados ]";

			// Listas
			List<String> nome_cluster = new ArrayList<String>();
			List<String> eficiencia = new ArrayList<String>();

			// Linha
			String linha = "";

			// Abrir arquivo csv
			File f = new File("kpis.csv");
			// Opened in append mode, so rows from other KPIs in kpis.csv are kept.
			FileWriter writer = new FileWriter(f, true);
			csvWriter = new BufferedWriter(writer);

			// Acessar pagina inicial do sistema
			driver.navigate().to(URL_ELOS + "/Elos/Home");
			driver.findElement(By.linkText("Dashboards")).click();
			driver.navigate().to(URL_ELOS + "/Elos.Dashboard/DesempenhoInstalacao");

			// Esperar pagina carregar
			// The fixed pause after each selection lets the page update before the next control is
			// looked up. Without it, findElement may miss content not loaded yet.
			Thread.sleep(4000);

			WebElement selectElement = driver.findElement(By.id("cboRegiao"));
			Select select = new Select(selectElement);
			select.selectByVisibleText("SUDESTE");

			// Esperar pagina carregar
			Thread.sleep(4000);

			selectElement = driver.findElement(By.id("cboSegmento"));
			select = new Select(selectElement);
			select.selectByVisibleText("B2B");

			// Esperar pagina carregar
			Thread.sleep(4000);

			selectElement = driver.findElement(By.id("cboProduto"));
			select = new Select(selectElement);
			select.selectByVisibleText("TELECOM");

			// Esperar pagina carregar
			Thread.sleep(4000);

			selectElement = driver.findElement(By.id("cboProdutoSub"));
			select = new Select(selectElement);
			select.selectByVisibleText("DADOS");

			// Esperar pagina carregar
			Thread.sleep(4000);

			// Clicar no botão filtrar
			driver.findElement(By.id("btnFiltrar")).click();

			// Esperar pagina carregar
			Thread.sleep(4000);

			// Selecionar e recuperar texto tabela de eficiencia
			WebElement tabela = driver.findElement(By.id("DataTables_Table_1"));
			List<WebElement> rows = tabela.findElements(By.tagName("tr"));
			// Starts at 2 because this table has two header rows.
			for (int i = 2; i < rows.size(); i++) {
				List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));
				int cont = 0;

				for (WebElement col : cols) {
					// Cell 0 is the cluster name and cell 6 is the efficiency value.
					if (cont == 0) {
						nome_cluster.add(col.getText());
					}
					if (cont == 6) {
						eficiencia.add(col.getText());
					}
					cont++;
				}
			}
			WebElement resultado = driver.findElement(By.id("divResultado"));
			resultado = resultado.findElement(By.className("panel-heading"));
			resultado = resultado.findElement(By.className("panel-heading-tools"));
			List<WebElement> elements = resultado.findElements(By.className("square-heading-tools"));

			// Atualizado em
			String[] texto_ultima_atualizacao = elements.get(0).getAttribute("title").split(" ");
			String data_atualizacao = texto_ultima_atualizacao[3] + " " + texto_ultima_atualizacao[4];

			// Salvar arquivo CSV
			for (int i = 0; i < nome_cluster.size(); i++) {
				// Keeps the same nine-column layout as the other KPIs. The five numerator,
				// denominator and result fields are "-", and efficiency is the eighth field,
				// before the update time.
				linha = "\"" + nome_kpi + "\";" + "\"" + nome_cluster.get(i) + "\";" + "\"" + "-" + "\";" + "\"" + "-"
						+ "\";" + "\"" + "-" + "\";" + "\"" + "-" + "\";" + "\"" + "-" + "\";" + "\""
						+ eficiencia.get(i) + "\";" + "\"" + data_atualizacao + "\"\n";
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
