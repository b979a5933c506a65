package com.norvavel.util;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 目录选择对话框
 */
public class FileSelectDialog {

	/**
	 * 打开目录选择对话框
	 * @param shell 父窗口
	 * @param current 当前目录,对话框从此目录开始
	 * @return 选择的目录,取消时返回当前目录
	 */
	public static String getDirectoryPath(Shell shell, String current) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setFilterPath(current);
		String path = dialog.open();
		return path == null ? current : path;
	}
}
