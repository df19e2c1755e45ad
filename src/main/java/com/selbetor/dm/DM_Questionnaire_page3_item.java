/*
 * Holds one multiple-choice question: the prompt, its option texts, and the score and note of the
 * chosen option. Nothing here ties score or display to a position in listRadio.
 */
package com.selbetor.dm;

import java.util.List;

/**
 * 问卷第3页(饮食习惯)中的一个问题
 */
public class DM_Questionnaire_page3_item {
	private String title;			//问题
	private List<String> listRadio;	//选项
	private int score;				//所选项的得分
	private String display;			//所选项的说明, 可为空

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<String> getListRadio() {
		return listRadio;
	}
	public void setListRadio(List<String> listRadio) {
		// Stores the given list itself, so later changes to it are seen through getListRadio.
		this.listRadio = listRadio;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
}
