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
 * Captures the installation performance dashboard for region SUDESTE and appends three KPI groups
 * per cluster to kpis.csv: efficiency, balance and technical cancellation.
 */
public class GRUPO_EFICIENCIA_ALTAS_TOTAL extends Kpi {


    @Override
    public boolean capturaKpi(WebDriver driver) {
        BufferedWriter csvWriter = null;
        try {

            //Nome KPI (COLUNA[0]): ALTAS | TOTAL | EFICIENCIA
            //Cluster: Colocar o texto da coluna 0 para cada kpi capturado
            //Eficiência: Coluna 6 da tabela

            String[] nome_kpi = new String[3];
            nome_kpi[0] = "ALTAS | TOTAL | EFICIENCIA";
            nome_kpi[1] = "ALTAS | TOTAL | SALDO";
            nome_kpi[2] = "ALTAS | TOTAL | CALCELAMENTO TÉCNICO";

            List<String> nome_cluster = new ArrayList<String>();
            List<String> eficiencia = new ArrayList<String>();
            List<String> saldo = new ArrayList<String>();
            List<String> cancel_tecnico = new ArrayList<String>();


            int temp_vendas_liq =0;
            int temp_instalacoes =0;




            String linha = "";

            File f = new File("kpis.csv");
            // Append mode, so every run adds rows to the kpis.csv shared by all KPI classes
            // instead of replacing it.
            FileWriter writer = new FileWriter(f, true);
            csvWriter = new BufferedWriter(writer);


            // /**************** ABAS PACKS DE ALTAS*******************************
            driver.navigate().to(URL_ELOS + "/Elos/Home");

            //clicar no link acessa para chegar onde quer
            driver.findElement(By.linkText("Dashboards")).click();

            // chama a pagina na qual devem ser capturados os indicadores
                driver.navigate().to(URL_ELOS + "/Elos.Dashboard/DesempenhoInstalacao");

                //faz com que o programa dê 4 segundos para carregar a página
                Thread.sleep(4000);


                WebElement selectElement = driver.findElement(By.id("cboRegiao"));
                Select select = new Select(selectElement);
                // selectByVisibleText needs an exact option text match, otherwise it throws and
                // the method returns false.
                select.selectByVisibleText("SUDESTE");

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
            for (int i = 2; i < rows.size(); i++) {

                // The loop starts at index 2 because the first two rows of this table are headers.
                List<WebElement> cols = rows.get(i).findElements(By.tagName("td"));
                int cont = 0;
                for (WebElement col : cols) {
                    // cont is the zero-based cell index: 0 cluster, 2 net sales, 4 installations,
                    // 6 efficiency, 17 technical cancellation.
                    if(cont==0){
                        nome_cluster.add(col.getText());
                    }
                    if(cont==2){
                        // Dots are thousands separators, so "1.234" parses as 1234; empty or
                        // non-numeric text throws and aborts the whole capture.
                        temp_vendas_liq = Integer.parseInt(col.getText().replace(".",""));
                    }
                    if(cont==4){
                        temp_instalacoes = Integer.parseInt(col.getText().replace(".",""));
                    }
                    if(cont==6){
                        eficiencia.add(col.getText());
                    }
                    if(cont==17){
                        cancel_tecnico.add(col.getText());
                    }

                    cont++;
                }
                // Balance is net sales minus installations, e.g. 1234 - 1200 gives "34"; it can be
                // negative.
                saldo.add(""+(temp_vendas_liq - temp_instalacoes));

            }


            WebElement resultado = driver.findElement(By.id("divResultado"));
            resultado = resultado.findElement(By.className("panel-heading"));
            resultado = resultado.findElement(By.className("panel-heading-tools"));

            List<WebElement> elements = resultado.findElements(By.className("square-heading-tools"));

            // This page keeps the update text in the title attribute; at least five
            // space-separated words are needed, and the fourth and fifth form the timestamp.
            String [] texto_ultima_atualizacao = elements.get(0).getAttribute("title").split(" ");
            String data_atualizacao = texto_ultima_atualizacao[3]+" "+texto_ultima_atualizacao[4];

            //Calculando as linhas que deveriam ser lançadas em planilha


            for (int i = 0; i < nome_cluster.size(); i++) {
                // Nine quoted, semicolon-separated fields: KPI, cluster, five "-" placeholders,
                // value, update time. All lists are read at the same index, so each needs one
                // entry per cluster.
                linha = "\""+nome_kpi[0]+"\";\""+nome_cluster.get(i)+"\";\"-\";\"-\";\"-\";\"-\";\"-\";\""+eficiencia.get(i)+"\";\""+data_atualizacao+"\"\n";
                csvWriter.append(linha);
            }

            for (int i = 0; i < nome_cluster.size(); i++) {
                linha = "\""+nome_kpi[1]+"\";\""+nome_cluster.get(i)+"\";\"-\";\"-\";\"-\";\"-\";\"-\";\""+saldo.get(i)+"\";\""+data_atualizacao+"\"\n";
                csvWriter.append(linha);
            }

            for (int i = 0; i < nome_cluster.size(); i++) {
                linha = "\""+nome_kpi[2]+"\";\""+nome_cluster.get(i)+"\";\"-\";\"-\";\"-\";\"-\";\"-\";\""+cancel_tecnico.get(i)+"\";\""+data_atualizacao+"\"\n";
                csvWriter.append(linha);
            }

            csvWriter.flush();
            csvWriter.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            fecha(csvWriter);
            return false;
        }//fim catch

        return true;
    }//fim do método capturaKpi

}
