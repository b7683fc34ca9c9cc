/*
 * Shows a PDF file in a PDFView. onCreate reads a HashMap extra, derives a file path and a display
 * name from it through FileUtils, and passes the path to display, which loads the file only if it
 * exists. Each page change from the viewer calls back into onPageChanged, which stores the page
 * and writes the name and page counter into the title.
 */
package com.melretra.honda.pdfview;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.szlanyou.common.util.FileUtil;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

public class PDFActivity extends Activity implements OnPageChangeListener  {

    private PDFView pdfView;
    private static String path;
    private int pageNumber = 0;
    private String pdfName = "";
    private HashMap<String, String> hashMap;

    public static final String HASHMAPKEY = "HASHMAPKEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        path = FileUtil.getSDCardDir()+File.separator+"dbapp/ccc.pdf";

        pdfView = (PDFView) findViewById(R.id.pdfview);

        // Without this extra, hashMap is null, display is never called and the view stays empty.
        hashMap=(HashMap<String , String >)this.getIntent().getSerializableExtra(HASHMAPKEY);
        if(hashMap != null){
        	String urlFilePath=FileUtils.getUrlFilePath(hashMap);
        	pdfName=FileUtils.getUrlFileName(hashMap);
        	display(urlFilePath, true);
        }
    }


    private void display(String assetFileName, boolean jumpToFirstPage) {
    	 
        File E = new File(assetFileName);
        if (E.exists()) {
           // On first load pageNumber is 0, so the viewer opens at page 0.
           pdfView.fromFile(E).defaultPage(pageNumber)
		                .showMinimap(false) //不显示小地图
		                .enableSwipe(true) //如果起用的时候，允许滑动改变页面  
		                .onPageChange(this) //onload 页面被改时的监听器
		                .load();
        } else
            Log.i("my","file not exit");
    }
    
    
    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeping the page means a later display call reopens at it; for page 3 of 10 the title
        // reads "name 3 / 10".
        pageNumber = page;
        setTitle(String.format("%s %s / %s", pdfName, page, pageCount));
    }
}
