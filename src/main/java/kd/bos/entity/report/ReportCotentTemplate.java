/*
 * Keeps report rows in the order they are added; getRows returns that same list, so later rows
 * stay visible.
 */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件执行报告内容：按行存放的文本单元格
 */
public class ReportCotentTemplate {

	private final List<String[]> rows = new ArrayList<>();

	public void addRow(String... cells) {
		rows.add(cells);
	}

	public List<String[]> getRows() {
		return rows;
	}
}
