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
 * Reads installation efficiency for company Fibrasil in the SUDESTE region and appends one CSV row
 * per cluster to kpis.csv.
 */
public class EFICIENCIA_ALTAS_FIBRASIL extends Kpi {

	/**
	 * Any exception, such as a missing element or an unmatched option, is printed and returns
	 * false.
	 */
	@Override
	public boolean capturaKpi(WebDriver driver) {

		BufferedWriter csvWriter = null;
		try {

			// Dados para arquivo CSV
			String nome_kpi = "ALTAS | TOTAL | EFICIENCIA Fibrasil";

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
			// looked up.
			Thread.sleep(4000);

			WebElement selectElement = driver.findElement(By.id("cboEmpresa"));
			Select select = new Select(selectElement);
			select.selectByVisibleText("Fibrasil");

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

			// Salvar arquivo CSV
			for (int i = 0; i < nome_cluster.size(); i++) {
				// No update time is read for this KPI, so the ninth field is "-". Efficiency stays
				// in the eighth field to match the other rows.
				linha = "\"" + nome_kpi + "\";" + "\"" + nome_cluster.get(i) + "\";" + "\"" + "-" + "\";" + "\"" + "-"
						+ "\";" + "\"" + "-" + "\";" + "\"" + "-" + "\";" + "\"" + "-" + "\";" + "\""
						+ eficiencia.get(i) + "\";" + "\"-" + "\"\n";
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
