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
 * Captures the service performance dashboard for SUDESTE with technology Premium, the fibre
 * filter, and appends two backlog-days KPIs per cluster to kpis.csv.
 */
public class GRUPO_ME_SERVICOS_BACKLOG_DIAS_FIBRA extends Kpi {




    @Override
    public boolean capturaKpi(WebDriver driver) {
        BufferedWriter csvWriter = null;
        try {


            /*Filtros
            Fibra: Premium
            Cobre: Massivo
             */

            //Cluster: Colocar o texto da coluna 0 para cada kpi capturado

            String[] nome_kpi = new String[2];
            // Index 0 is written with cell 30, index 1 with cell 12.
            nome_kpi[0] = "SERVIÇO | FIBRA | BACKLOG DIAS";
            nome_kpi[1] = "ME | FIBRA | BACKLOG DIAS";

            List<String> nome_cluster = new ArrayList<String>();
            List<String> me_backlog_dias = new ArrayList<String>();
            List<String> servicos_backlog_dias = new ArrayList<String>();


            String linha = "";

            File f = new File("kpis.csv");
            FileWriter writer = new FileWriter(f, true);
            // Append mode; the file is shared with the other KPI classes.
            csvWriter = new BufferedWriter(writer);


            driver.navigate().to(URL_ELOS + "/Elos/Home");

            //clicar no link acessa para chegar onde quer
            driver.findElement(By.linkText("Dashboards")).click();

            // chama a pagina na qual devem ser capturados os indicadores
            driver.navigate().to(URL_ELOS + "/Elos.Dashboard/DesempenhoServico");

            //faz com que o programa dê 4 segundos para carregar a página
            Thread.sleep(4000);


            WebElement selectElement = driver.findElement(By.id("cboRegiao"));
            Select select = new Select(selectElement);
            select.selectByVisibleText("SUDESTE");

            //faz com que o programa dê 4 segundos para carregar a página
            Thread.sleep(4000);

            selectElement = driver.findElement(By.id("cboTecnologia"));
            select = new Select(selectElement);
            select.selectByVisibleText("Premium");

            //faz com que o programa dê 4 segundos para carregar a página
            Thread.sleep(4000);


            //clicar no botão filtrar
            driver.findElement(By.id("btnFiltrar")).click();

            //faz com que o programa dê 4 segundos para carregar a página
            Thread.sleep(4000);


            //percorre as linhas da tabela para capturar as informações
            WebElement tabela = driver.findElement(By.id("DataTables_Table_1"));
            //percorrendo a tabela e pegando todas as linhas
            List<WebElement> rows = tabela.findElements(By.tagName("tr"));
            //percorrendo cada linha da tabela e pegando os elementos de coluna
            //como cada página web é diferente, é necessário ajustar o valor inicial
            for (int i = 4; i < rows.size(); i++) {

                // The loop starts at index 4 because the first four rows of this table are
                // headers.
                List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));
                int cont = 0;
                for (WebElement col : cols) {
                    if(cont==0){
                        nome_cluster.add(col.getText());
                    }
                    // Zero-based cell index: 0 cluster, 12 ME backlog days, 30 service backlog
                    // days. A row with 30 cells or fewer adds a cluster but no service value.
                    if(cont==12){
                        me_backlog_dias.add(col.getText());
                    }
                    if(cont==30){
                        servicos_backlog_dias.add(col.getText());
                    }

                    cont++;
                }

            }


            WebElement resultado = driver.findElement(By.id("divResultado"));
            resultado = resultado.findElement(By.className("panel-heading"));
            resultado = resultado.findElement(By.className("panel-heading-tools"));

            List<WebElement> elements = resultado.findElements(By.className("square-heading-tools"));

            // The update text is in data-original-title; the fourth and fifth space-separated
            // words form the timestamp.
            String [] texto_ultima_atualizacao = elements.get(0).getAttribute("data-original-title").split(" ");
            String data_atualizacao = texto_ultima_atualizacao[3]+" "+texto_ultima_atualizacao[4];

            //Calculando as linhas que deveriam ser lançadas em planilha


            for (int i = 0; i < nome_cluster.size(); i++) {
                // Same nine-field layout as the other KPIs, with the value in the eighth field.
                // Service rows are written before ME rows.
                linha = "\""+nome_kpi[0]+"\";\""+nome_cluster.get(i)+"\";\"-\";\"-\";\"-\";\"-\";\"-\";\""+servicos_backlog_dias.get(i)+"\";\""+data_atualizacao+"\"\n";
                csvWriter.append(linha);
            }

            for (int i = 0; i < nome_cluster.size(); i++) {
                linha = "\""+nome_kpi[1]+"\";\""+nome_cluster.get(i)+"\";\"-\";\"-\";\"-\";\"-\";\"-\";\""+me_backlog_dias.get(i)+"\";\""+data_atualizacao+"\"\n";
                csvWriter.append(linha);
            }

            csvWriter.flush();
            csvWriter.close();

        } catch (Exception ex) {
            // Any missing element, unmatched option or short row ends here, and the method returns
            // false.
            ex.printStackTrace();
            fecha(csvWriter);
            return false;
        }//fim catch

        return true;
    }//fim do método capturaKpi

}
