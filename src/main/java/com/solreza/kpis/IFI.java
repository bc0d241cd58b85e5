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
 * Captures the IFI indicator, technology Premium and region SUDESTE, from the Kpi dashboard,
 * joining three tables per cluster: numerators, denominators and results, each for the previous
 * and current month.
 */
public class IFI extends Kpi {

    @Override
    public boolean capturaKpi(WebDriver driver) {

        BufferedWriter csvWriter = null;
        try {

            String nome_kpi = "REPARO | FIBRA | IFI";

            List<String> nome_cluster = new ArrayList<String>();
            List<String> numerador_mes_atual = new ArrayList<String>();
            List<String> numerador_mes_passado = new ArrayList<String>();
            List<String> denominador_mes_atual = new ArrayList<String>();
            List<String> denominador_mes_passado = new ArrayList<String>();
            List<String> resultado_mes_atual = new ArrayList<String>();
            List<String> resultado_mes_passado = new ArrayList<String>();


            String linha = "";

            File f = new File("kpis.csv");
            FileWriter writer = new FileWriter(f, true);
            // Append mode; the file is shared with the other KPI classes.
            csvWriter = new BufferedWriter(writer);


            driver.navigate().to(URL_ELOS + "/Elos/Home");

            //clicar no link acessa para chegar onde quer
            driver.findElement(By.linkText("Dashboards")).click();

            // chama a pagina na qual devem ser capturados os indicadores
            driver.navigate().to(URL_ELOS + "/Elos.Dashboard/Kpi");

            //faz com que o programa dê 4 segundos para carregar a página
            Thread.sleep(4000);


            // Filters are set in this order, technology, indicator, region, each followed by a 4 s
            // wait before the next.
            WebElement selectElement = driver.findElement(By.id("cboTecnologia"));
            Select select = new Select(selectElement);
            select.selectByVisibleText("Premium");

            //faz com que o programa dê 4 segundos para carregar a página
            Thread.sleep(4000);

           selectElement = driver.findElement(By.id("cboIndicador"));
            select = new Select(selectElement);
            // This must match the option text exactly, or the selection throws and the method
            // returns false.
            select.selectByVisibleText("IFI 15 Dias Total - Cliente - (Siebel + NEXT)");

            //faz com que o programa dê 4 segundos para carregar a página
            Thread.sleep(4000);

            selectElement = driver.findElement(By.id("cboRegiao"));
            select = new Select(selectElement);
            select.selectByVisibleText("SUDESTE");

            //faz com que o programa dê 4 segundos para carregar a página
            Thread.sleep(4000);

            //clicar no botão filtrar
            driver.findElement(By.id("btnFiltrar")).click();

            //faz com que o programa dê 4 segundos para carregar a página
            Thread.sleep(4000);


            //percorre as linhas da tabela para capturar as informações
            WebElement tabela = driver.findElement(By.id("DataTables_Table_4"));
            //percorrendo a tabela e pegando todas as linhas
            List<WebElement> rows = tabela.findElements(By.tagName("tr"));
            //percorrendo cada linha da tabela e pegando os elementos de coluna
            //como cada página web é diferente, é necessário ajustar o valor inicial
            for (int i = 1; i < rows.size(); i++) {

                // Index 0 is skipped as the header row.
                List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));




                int cont = 0;
                for (WebElement col : cols) {

                    // Cluster names come only from DataTables_Table_4. The other two tables are
                    // matched by row position, so all three must list the same clusters in the
                    // same order.
                    if(cont==0){
                       nome_cluster.add(col.getText());
                    }
                    // Cell 7 is the previous month and cell 8 the current month, in all three
                    // tables.
                    if(cont==7){
                        numerador_mes_passado.add(col.getText());
                    }
                    if(cont==8){
                        numerador_mes_atual.add(col.getText());
                    }

                    cont++;
                }
            }


            //percorre as linhas da tabela para capturar as informações
            tabela = driver.findElement(By.id("DataTables_Table_5"));
            //percorrendo a tabela e pegando todas as linhas
            //percorrendo cada linha da tabela e pegando os elementos de coluna
            //como cada página web é diferente, é necessário ajustar o valor inicial
            rows = tabela.findElements(By.tagName("tr"));
            // DataTables_Table_5 holds the denominators, again skipping the header row.
            for (int i = 1; i < rows.size(); i++) {

                List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));

                int cont = 0;
                for (WebElement col : cols) {

                    if(cont==7){
                        denominador_mes_passado.add(col.getText());
                    }
                    if(cont==8){
                        denominador_mes_atual.add(col.getText());
                    }

                    cont++;
                }
            }


            //percorre as linhas da tabela para capturar as informações
            tabela = driver.findElement(By.id("DataTables_Table_3"));
            //percorrendo a tabela e pegando todas as linhas
            rows = tabela.findElements(By.tagName("tr"));
            //percorrendo cada linha da tabela e pegando os elementos de coluna
            //como cada página web é diferente, é necessário ajustar o valor inicial
            for (int i = 1; i < rows.size(); i++) {

                // DataTables_Table_3 holds the results.
                List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));

                int cont = 0;
                for (WebElement col : cols) {

                    if(cont==7){
                        resultado_mes_passado.add(col.getText());
                    }
                    if(cont==8){
                        resultado_mes_atual.add(col.getText());
                    }

                    cont++;
                }
            }






            WebElement resultado = driver.findElement(By.id("divResultado"));
            resultado = resultado.findElement(By.className("panel-heading"));
            resultado = resultado.findElement(By.className("panel-heading-tools"));

            List<WebElement> elements = resultado.findElements(By.className("square-heading-tools"));

            // The fourth and fifth space-separated words of the tooltip form the update timestamp;
            // fewer than five words throws.
            String [] texto_ultima_atualizacao = elements.get(0).getAttribute("data-original-title").split(" ");
            String data_atualizacao = texto_ultima_atualizacao[3]+" "+texto_ultima_atualizacao[4];



            for (int i = 0; i < nome_cluster.size(); i++) {
                // Nine fields: KPI, cluster, previous numerator, denominator and result, then
                // current numerator, denominator and result, then update time. The grouped KPIs
                // put their single value where the current result goes here.
                linha = "\""+nome_kpi+"\";\""+nome_cluster.get(i)+"\";\""+numerador_mes_passado.get(i)+"\";\""+denominador_mes_passado.get(i)+"\";\""+resultado_mes_passado.get(i)+"\";\""+numerador_mes_atual.get(i)+"\";\""+denominador_mes_atual.get(i)+"\";\""+resultado_mes_atual.get(i)+"\";\""+data_atualizacao+"\"\n";
                csvWriter.append(linha);
            }




            csvWriter.flush();
            csvWriter.close();

        } catch (Exception ex) {
            // Any missing table, unmatched option or table shorter than Table_4 ends here, and the
            // method returns false.
            ex.printStackTrace();
            fecha(csvWriter);
            return false;
        }//fim catch

        return true;
    }//fim do método capturaKpi

}
