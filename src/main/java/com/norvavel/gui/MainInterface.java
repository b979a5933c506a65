/*
 * Builds an SWT window in which the user picks a database type and connection, connects, lists
 * schemas and tables, and exports the selected tables as files to a chosen directory. The
 * listeners share the connection through GenerateSql: the connect button creates it with
 * getInstance, and later handlers fetch it with getConnectedInstance. Saved connections come from
 * DBInfoUtil: choosing a type loads the URLs for that type, and choosing a URL fills in the user
 * and password. A checked remember box stores the entry after a successful connect. The enabled
 * state of connectionButton also serves as the connection flag, and the table button refuses to
 * run while it is enabled.
 */
package com.norvavel.gui;

import com.swtdesigner.SWTResourceManager;
import com.norvavel.database.GenerateSql;
import com.norvavel.util.FileSelectDialog;

import java.awt.Toolkit;
import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MainInterface {

	protected Shell shlsql;
	private Text sqlFileText;
	private Combo dbTypCombo;
	/**
	 * Template URLs typed into the URL box when no saved URL exists for the chosen type.
	 */
	private String db2Url = "jdbc:db2://localhost:50000/dbName";
	private String mysqlUrl = "jdbc:mysql://localhost:3306/dbName";
	private Text userText;
	private Text passText;
	private Combo schemaCombo;
	private Button connectionButton;
	private List dbTablesList;
	private Button btnGbk;
	private Button btnUtf8;
	private Button cancelButton;
	private CLabel label_7;
	private Button btnSql;
	private Button btnCsv;
	private Button btnExcel;
	private Button storeDbButton;
	private Combo dbUrlCombo;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			MainInterface window = new MainInterface();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// createContents must run first because it creates shlsql; the loop below dispatches
		// events until the shell is disposed.
		Display display = Display.getDefault();
		createContents();
		shlsql.open();
		shlsql.layout();
		while (!shlsql.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shlsql = new Shell();
		shlsql.setImage(SWTResourceManager.getImage(MainInterface.class, "/com/norvavel/image/sql_cn_48.ico"));
		shlsql.setSize(600, 400);
		shlsql.setText("批量获取数据库表数据");
		
		//设置显示位置为屏幕中心
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		shlsql.setLocation(
				(screenWidth-shlsql.getBounds().width)/2,
				(screenHeight-shlsql.getBounds().height)/2);
		
		dbTypCombo = new Combo(shlsql, SWT.NONE);
		dbTypCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The combo text is used as the type filter, so it must equal the type strings
				// stored in the file.
				java.util.List<String> urlList = DBInfoUtil.getInstance().readDbInfo(dbTypCombo.getText());
				String[] urlArray = new String[urlList.size()];
				
				urlList.toArray(urlArray);
				
				if (urlArray.length > 0) {
					dbUrlCombo.setItems(urlArray);
				} else {
					// With no saved URL the list is cleared and a template is typed in; any type
					// other than the two known ones leaves the box empty.
					dbUrlCombo.removeAll();
					if (dbTypCombo.getText().equals(GenerateSql.DB_TYP_DB2)) {
						dbUrlCombo.setText(db2Url);
					} else if (dbTypCombo.getText().equals(GenerateSql.DB_TYP_MYSQL)) {
						dbUrlCombo.setText(mysqlUrl);
					}
				}
				
				// Changing the type drops any open connection and resets the form, so the connect
				// button becomes usable again and the old schemas and tables disappear.
				GenerateSql sql = GenerateSql.getConnectedInstance();
				if(sql != null){
					sql.closeConnection();
				}
				dbUrlCombo.setEnabled(true);
				connectionButton.setEnabled(true);
				userText.setText("");
				passText.setText("");
				String[] tmp = new String[0];
				schemaCombo.setItems(tmp);
				dbTablesList.setItems(tmp);
			}
		});
		dbTypCombo.setItems(new String[] {GenerateSql.DB_TYP_DB2, GenerateSql.DB_TYP_MYSQL});
		dbTypCombo.setBounds(104, 9, 106, 21);
		dbTypCombo.setText("选择数据库类型");

		dbUrlCombo = new Combo(shlsql, SWT.NONE);
		dbUrlCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String url = dbUrlCombo.getText();
				// Only entries loaded by readDbInfo or stored during this session are found,
				// because the lookup goes through DBInfoUtil's map.
				DbInfo dbinfo = DBInfoUtil.getInstance().getDbInfoByKey(dbTypCombo.getText() + url);
				if (dbinfo != null) {
					userText.setText(dbinfo.getUser());
					passText.setText(dbinfo.getPass());
				}
			}
		});
		dbUrlCombo.setBounds(300, 9, 271, 21);

		userText = new Text(shlsql, SWT.BORDER);
		userText.setBounds(104, 55, 106, 19);

		passText = new Text(shlsql, SWT.BORDER);
		passText.setEchoChar('*');
		passText.setBounds(300, 55, 105, 19);
		
		CLabel label = new CLabel(shlsql, SWT.NONE);
		label.setBounds(10, 10, 78, 19);
		label.setText("数据库类型：");
		
		CLabel label_1 = new CLabel(shlsql, SWT.NONE);
		label_1.setBounds(216, 10, 78, 19);
		label_1.setText("数据库信息：");
		
		CLabel label_2 = new CLabel(shlsql, SWT.NONE);
		label_2.setBounds(10, 131, 78, 19);
		label_2.setText("数据表列表：");
		
		storeDbButton = new Button(shlsql, SWT.CHECK);
		storeDbButton.setBounds(416, 56, 78, 16);
		storeDbButton.setText("记住连接");
		
		connectionButton = new Button(shlsql, SWT.NONE);
		connectionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// An empty user or password stops the handler before any connection attempt.
				if(userText.getText().equals("")){
					MessageBox msgBox = new MessageBox(shlsql);
					msgBox.setText("用户名未输入");
					msgBox.setMessage("请输入用户名！");
					msgBox.open();
					return;
				}
				
				if(passText.getText().equals("")){
					MessageBox msgBox = new MessageBox(shlsql);
					msgBox.setText("密码未输入");
					msgBox.setMessage("请输入密码！");
					msgBox.open();
					return;
				}
				
				// The connection is built from whatever the URL box, the text fields and the type
				// combo hold right now.
				GenerateSql sqlConn= GenerateSql.getInstance(dbUrlCombo.getText(), 
						userText.getText(), passText.getText(),dbTypCombo.getText());
				if(sqlConn.isConnected()){
					//连接成功后禁用连接按钮
					dbUrlCombo.setEnabled(false);
					connectionButton.setEnabled(false);
					
					// The entry is saved only after a successful connection, and storeDbInfo
					// rewrites the file each time.
					if(storeDbButton.getSelection()){
						DbInfo dbinfo = new DbInfo(dbTypCombo.getText(), dbUrlCombo.getText(),
								userText.getText(), passText.getText());
						DBInfoUtil.getInstance().storeDbInfo(dbinfo);
					}
					
					try {
						java.util.List<String> schemasList;
						schemasList = sqlConn.getSchemaList(dbTypCombo.getText());
						String[] schemas = new String[schemasList.size()];
						schemasList.toArray(schemas);
						schemaCombo.setItems(schemas);
						// Selects the first schema; if the schema lookup fails, the controls are
						// re-enabled so the user can connect again.
						schemaCombo.select(0);
					} catch (SQLException e1) {
						e1.printStackTrace();
						dbUrlCombo.setEnabled(true);
						connectionButton.setEnabled(true);
						MessageBox msgBox = new MessageBox(shlsql);
						msgBox.setText("获取模式列表失败");
						msgBox.setMessage("获取模式列表失败，请重新连接！");
						msgBox.open();
					}
				}else{
					MessageBox msgBox = new MessageBox(shlsql);
					msgBox.setText("连接失败");
					msgBox.setMessage("连接失败，请检查数据库连接信息！");
					msgBox.open();
				}
			}
		});
		connectionButton.setBounds(503, 53, 68, 23);
		connectionButton.setText("连  接");
		
		schemaCombo = new Combo(shlsql, SWT.NONE);
		schemaCombo.setBounds(104, 97, 380, 21);
		
		CLabel label_3 = new CLabel(shlsql, SWT.NONE);
		label_3.setBounds(10, 98, 78, 19);
		label_3.setText("数据库模式：");
		
		Button getTablesButton = new Button(shlsql, SWT.NONE);
		getTablesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// An enabled connect button means there is no successful connection yet, or a type
				// change or schema failure has reset it.
				if(connectionButton.isEnabled()){
					MessageBox msgBox = new MessageBox(shlsql);
					msgBox.setText("请先获取连接");
					msgBox.setMessage("请先获取连接！");
					msgBox.open();
					return;
				}
				
				GenerateSql sql = GenerateSql.getConnectedInstance();
				
				if(sql != null){
					try {
						// Uses the schema combo text, which the user may also type by hand.
						java.util.List<String> tablesList = sql.getTableList(schemaCombo.getText(),dbTypCombo.getText());
						String[] tables = new String[tablesList.size()];
						tablesList.toArray(tables);
						dbTablesList.setItems(tables);
					} catch (SQLException e1) {
						e1.printStackTrace();
						dbTablesList.removeAll();
						MessageBox msgBox = new MessageBox(shlsql);
						msgBox.setText("获取表列表失败");
						msgBox.setMessage("获取表列表失败，请重试！");
						msgBox.open();
					}
				}
			}
		});
		getTablesButton.setBounds(503, 96, 68, 23);
		getTablesButton.setText("获取表列表");
		
		// MULTI lets several tables be selected; getSelection later passes all of them to
		// createFiles.
		dbTablesList = new List(shlsql, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		dbTablesList.setBounds(104, 131, 467, 106);
		
		CLabel lblSql = new CLabel(shlsql, SWT.NONE);
		lblSql.setBounds(10, 248, 78, 19);
		lblSql.setText("存放目录：");
		
		sqlFileText = new Text(shlsql, SWT.BORDER);
		sqlFileText.setBounds(104, 248, 380, 19);
		
		Button dirButton = new Button(shlsql, SWT.NONE);
		dirButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				//填充到文本显示框中
				sqlFileText.setText(FileSelectDialog.getDirectoryPath(shlsql, sqlFileText.getText()));
			}
		});
		dirButton.setBounds(503, 246, 68, 23);
		dirButton.setText("浏览...");
		
		CLabel label_4 = new CLabel(shlsql, SWT.NONE);
		label_4.setBounds(10, 284, 78, 19);
		label_4.setText("文件编码：");
		
		// The encoding boxes are independent, so both, one or neither may be checked and passed
		// on.
		btnGbk = new Button(shlsql, SWT.CHECK);
		btnGbk.setBounds(104, 285, 48, 16);
		btnGbk.setText("GBK");
		
		btnUtf8 = new Button(shlsql, SWT.CHECK);
		btnUtf8.setBounds(152, 285, 54, 16);
		btnUtf8.setText("UTF-8");
		
		CLabel label_5 = new CLabel(shlsql, SWT.NONE);
		label_5.setBounds(10, 55, 78, 19);
		label_5.setText("用    户    名：");
		
		CLabel label_6 = new CLabel(shlsql, SWT.NONE);
		label_6.setBounds(216, 55, 78, 19);
		label_6.setText("密            码：");
		
		label_7 = new CLabel(shlsql, SWT.NONE);
		label_7.setBounds(214, 284, 68, 19);
		label_7.setText("文件编码：");
		
		btnSql = new Button(shlsql, SWT.CHECK);
		btnSql.setBounds(298, 285, 48, 16);
		btnSql.setText("SQL");
		
		btnCsv = new Button(shlsql, SWT.CHECK);
		btnCsv.setBounds(352, 285, 40, 16);
		btnCsv.setText("CSV");
		
		btnExcel = new Button(shlsql, SWT.CHECK);
		btnExcel.setBounds(399, 285, 85, 16);
		btnExcel.setText("Excel");
		// Hidden, so the user cannot check it and it adds no Excel type from the UI.
		btnExcel.setVisible(false);
		
		Button confirmButton = new Button(shlsql, SWT.NONE);
		confirmButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Only the directory is validated; an empty table selection or empty type lists go
				// to createFiles unchanged.
				if(sqlFileText.getText().equals("")){
					
					MessageBox msgBox = new MessageBox(shlsql);
					msgBox.setText("请选择sql文件存放目录");
					msgBox.setMessage("请选择sql文件存放目录！");
					msgBox.open();
					return;
				}
				
				GenerateSql sql = GenerateSql.getConnectedInstance();
				
				java.util.List<String> encodeTypes = new ArrayList<String>();
				if(btnGbk.getSelection()){
					encodeTypes.add(GenerateSql.ENCODE_GBK);
				}
				if(btnUtf8.getSelection()){
					encodeTypes.add(GenerateSql.ENCODE_UTF8);
				}
				
				java.util.List<String> exportFileTypes = new ArrayList<String>();
				if(btnCsv.getSelection()){
					exportFileTypes.add(GenerateSql.EXPORT_FILE_TYP_CSV);
				}
				if(btnSql.getSelection()){
					exportFileTypes.add(GenerateSql.EXPORT_FILE_TYP_SQL);
				}
				if(btnExcel.getSelection()){
					exportFileTypes.add(GenerateSql.EXPORT_FILE_TYP_EXCEL);
				}
				
				// Stays false when there is no connected instance, so the failure message is
				// shown.
				boolean flag = false;
				if(sql != null){
					flag = sql.createFiles(sqlFileText.getText(), dbTablesList.getSelection(),
							encodeTypes,schemaCombo.getText(),exportFileTypes);
				}
				
				MessageBox msgBox = new MessageBox(shlsql);
				if(flag){
					msgBox.setText("文件生成成功");
					msgBox.setMessage("文件生成成功，目录为:" + sqlFileText.getText());
				}else{
					msgBox.setText("文件生成失败");
					msgBox.setMessage("文件生成失败，请重试！");
				}
				msgBox.open();
			}
		});
		confirmButton.setBounds(416, 316, 68, 23);
		confirmButton.setText("确定");
		
		cancelButton = new Button(shlsql, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Closes any open connection before closing the shell, which ends the loop in
				// open().
				GenerateSql sql = GenerateSql.getConnectedInstance();
				if(sql != null){
					sql.closeConnection();
				}
				
				shlsql.close();
			}
		});
		cancelButton.setBounds(503, 316, 68, 23);
		cancelButton.setText("取消");
	}
}
