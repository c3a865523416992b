// Stand-in for the ZBar scanner screen (com.zbar.lib.CaptureActivity): there is no camera here, so the person types the
// scanned text; "确定" returns it with result code 100 under "result" in the extras Bundle.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    private EditText et_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        et_result = new EditText(this);
        et_result.setHint("请输入扫描内容");
        layout.addView(et_result, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button btn_ok = new Button(this);
        btn_ok.setText("确定");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", et_result.getText().toString());
                intent.putExtras(bundle);
                setResult(100, intent);
                finish();
            }
        });
        layout.addView(btn_ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }
}
