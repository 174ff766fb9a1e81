/*
 * Snapshot of score, butterfly count and each nest's map, taken in nest order. The chip-drop and
 * undo counters start at zero and can be set later.
 */
package com.quaviren.models;

import java.util.ArrayList;
import java.util.List;

public class MatrixState
{
	List saveNests;
	int m_score, m_butterflies, chipDropNum, undoCounter;
	
	public MatrixState(String score, String butterflies,List<PlanetNestView> nestArray )
	{
		saveNests = new ArrayList();
		m_score = 0;
		m_butterflies = 0;
		chipDropNum = 0;
		undoCounter = 0;
		
		// parseInt throws NumberFormatException if the score or butterfly string is not a plain
		// integer.
		m_score = Integer.parseInt(score);
		m_butterflies = Integer.parseInt(butterflies);
		
		saveNestState(nestArray);
		
	}
	
	public void saveNestState(List<PlanetNestView> nestArray)
	{
		for(int i=0; i<nestArray.size(); i++)
		{
			PlanetNestView thisNest = nestArray.get(i);
			
			// Stores the reference returned by getMap. Since i equals the current size on each
			// pass, add(i, ...) appends.
			saveNests.add(i, thisNest.getMap());
			
			
		}
	}
	
	public List getMatrix()
	{
		return saveNests;
	}
	
	public int getScore()
	{
		return m_score;
	}
	
	public int getButterflies()
	{
		return m_butterflies;
	}
	
	public int getChipCount()
	{
		return chipDropNum;
	}
	
	public int getUndoCount()
	{
		return undoCounter;
	}
	
	public void setChipCount(int count)
	{
		chipDropNum = count;
	}
	
	public void setUndoCount(int count)
	{
		undoCounter = count;
	}
	
}
