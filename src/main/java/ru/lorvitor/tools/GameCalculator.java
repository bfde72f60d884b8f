/*
 * Builds localized short time strings from second counts, turns comma-separated ID text into an
 * int array, and decides whether a collection item drops. The time formatters split the seconds
 * into units with division and modulo, then join localized unit aliases. The drop check looks
 * through the active story acts, quests and actions to pick between the ordinary chance, scaled by
 * a modifier, and the item's quest chance, then rolls 0–99 against it.
 */
package ru.lorvitor.tools;

import java.util.List;
import java.util.Random;

import ru.lorvitor.fairytale.modificators.GameModificatorManager;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.story.GameStoryAct;
import ru.lorvitor.fairytale.story.GameStoryAction;
import ru.lorvitor.fairytale.story.GameStoryManager;
import ru.lorvitor.fairytale.story.GameStoryQuest;
import ru.lorvitor.tools.services.GameLocalization;

public class GameCalculator
{
	/**
	 * Перевести секунды в строку вида "часы минуты секунды" (не более двух единиц)
	 * @param pTextIfZero текст, возвращаемый при нулевом времени
	 */
	public static String convertSecondsToTime(int pSeconds, String pTextIfZero)
	{
		int sec = pSeconds;
		// Worked example: 3725 s gives secR 5, min 62, minR 2, hour 1, hourR 1. Hours wrap at 720.
		int secR = sec % 60;
		
		int min = sec / 60;
		int minR = min % 60;
		int hour = sec / 3600;
		int hourR = hour % 720;
		String result = "";
		int unitCount = 0;
		if(hourR > 0)
		{
			result+= hourR + GameLocalization.getAlias("time_short_hour") + " ";
			unitCount++;
		}
		
		if(minR > 0)
		{
			result+= minR + GameLocalization.getAlias("time_short_min") + " ";
			unitCount++;
		}
		
		// Seconds appear only if fewer than two larger units were written: 3725 gives "1h 2m",
		// while 90 gives "1m 30s".
		if(secR > 0 && unitCount < 2)
		{
			result+= secR + GameLocalization.getAlias("time_short_sec") + " ";
		}
		
		// Zero input, or negative input where no remainder is positive, returns pTextIfZero;
		// otherwise the trailing space is cut off.
		if(result.length() == 0)
		{
			result = pTextIfZero;
		}
		else
		{
			result = result.substring(0, result.length() - 1);
		}
		
		return result;
	}
	
	/**
	 * Перевести секунды в часы и минуты с округлением вверх до минуты
	 */
	public static String convertSecondToHours(int pSeconds)
	{
		int sec = pSeconds;
		
		int secR = sec % 60;
		
		int min = sec / 60;
		int minR = min % 60;
		
		int hour = sec / 3600;
		// Hours wrap at 24, so whole days are dropped from the output.
		int hourR = hour % 24;
		
		// Leftover seconds round the minutes up. For 3599 s, secR is 59 and minR goes from 59 to
		// 60, which carries into the hours, giving "1 h 0 min".
		if(secR > 0)
			minR++;
		if(minR == 60)
		{
			hourR++;
			minR = 0;
		}
		StringBuilder stringBuilder = new StringBuilder();
		if(hourR == 0){
			// For non-negative input secR >= 0 always holds, so anything under one hour that
			// rounds to 0 minutes, 0 s included, shows "1 min".
			if(secR >= 0 && minR ==0){
				stringBuilder.append("1").append(" ").append(GameLocalization.getAlias("time_short_min"));
			}
			else{
				stringBuilder.append(Integer.toString(minR)).append(" ").append(GameLocalization.getAlias("time_short_min"));				
			}
		}
		else{
			stringBuilder.append(Integer.toString(hourR)).append(" ").append(GameLocalization.getAlias("time_short_hour")).append(" ").
			append(Integer.toString(minR)).append(" ").append(GameLocalization.getAlias("time_short_min"));
		}
		return  stringBuilder.toString();
	}
	
	/*
	 * Вернет наибольшую ненулевую единицу времени (дни, часы, минуты или секунды)
	 */
	public static String getTimeMaxDFromSeconds(int pSeconds)
	{
		int sec = pSeconds;
		int secR = sec % 60;
		
		int min = sec / 60;
		int minR = min % 60;
		int hour = sec / 3600;
		int hourR = hour % 24;

		int day = sec / (3600 * 24);
		// Days wrap at 30: exactly 30 days gives every unit 0 and prints "0" plus the seconds
		// alias.
		int dayR = day % 30;
		
		String result = "";
		if(dayR > 0){
			result+= dayR + GameLocalization.getAlias("time_short_day") + " ";
		}
		else if(hourR > 0){
			result+= hourR + GameLocalization.getAlias("time_short_hour") + " ";
		}
		else if(minR > 0)
		{
			result+= minR + GameLocalization.getAlias("time_short_min") + " ";
		}
		else
        if(secR >= 0){
            result += secR + GameLocalization.getAlias("time_short_sec") + " ";
        }
		return result.substring(0, result.length() - 1);
	}
	
	/**
	 * @param pIDsText строка в виде: "2,7,1".
	 */
	public static int[] convertStringIDsToArray(String pIDsText)
	{
		// String.split drops trailing empty parts, so "2,7," gives two parts.
		String[] parts = pIDsText.split(",");
		for(int i = 0; i < parts.length; i++)
		{
			try
			{
				// Нечисловые элементы помечаются как null
				if(parts[i] != null && parts[i] != "" && new Integer(parts[i]) != null)
				{
					
				}
				else
				{
					parts[i] = null;
				}
			}
			catch(Exception e)
			{
				// A part that new Integer cannot parse, such as "x" or " 3" with a space, throws
				// NumberFormatException and is marked null here.
				parts[i] = null;
			}
		}
		
		// A first pass counts the surviving parts so the array can be sized exactly, and a second
		// pass fills it; "2,x,7" yields {2, 7}.
		int count = 0;
		for(int i = 0; i < parts.length; i++)
		{
			if(parts[i] != null)
			{
				count++;
			}
		}
		
		int[] ids = new int[count];
		count = 0;
		for(int i = 0; i < parts.length; i++)
		{
			if(parts[i] != null)
			{
				ids[count] = new Integer(parts[i]);
				count++;
			}
		}
		
		
		return ids;
	}

	/**
	 * Проверка на выпадение элемента
	 */
	public static boolean getChanceDropItem(GameItemInfo pItem)
	{
		// Stays true unless an active action targets this item. The breaks only leave the action
		// and quest loops, but the acts loop never sets the flag back to true.
		boolean ordinaryDrop = true;
		List<GameStoryAct> activeActs = GameStoryManager.getInstance().getActiveActs();
		if(activeActs.size() > 0)
		{
			for(int actIndex = 0; actIndex < activeActs.size(); actIndex++)
			{
				List<GameStoryQuest> activeQuests = activeActs.get(actIndex).getActiveQuests();
				for(int i = 0; i < activeQuests.size(); i++)
				{
					List<GameStoryAction> activeActions = activeQuests.get(i).getActiveActions();
					for(int j = 0; j < activeActions.size(); j++)
					{
						if((activeActions.get(j).getActionType() == GameStoryAction.ActionType.COLLECT_ELEMENT_COLLECTION)
								|| (activeActions.get(j).getActionType() == GameStoryAction.ActionType.COLLECT_ITEM))
						{
							// For collection actions, the condition object names a collection, and
							// the item counts if DatabaseAPI finds it inside that collection.
							if((activeActions.get(j).getActionType() == GameStoryAction.ActionType.COLLECT_ELEMENT_COLLECTION)
									&& DatabaseAPI
											.itemInCollection(activeActions.get(j).getInfo().getCondition().getObject(),
													pItem.getID()))
							{
								ordinaryDrop = false;
								break;
							}

							Object conditionObject = activeActions.get(j).getInfo().getCondition().getObject();
							// Otherwise the condition object is compared to the item's name by
							// reference and then by null-guarded equals.
							if(conditionObject == pItem.getName()
									|| (conditionObject != null && conditionObject.equals(pItem.getName())))
							{
								ordinaryDrop = false;
								break;
							}
						}
					}

					if(!ordinaryDrop)
					{
						break;
					}
				}
			}
		}
		// The roll is 0–99 inclusive, so a threshold of N succeeds for N values out of 100.
		int randomValue = new Random().nextInt(100);
		if(ordinaryDrop)
		{
			// The ordinary chance is percent × (1 + modifier): percent 10 with modifier 0.5 gives
			// 15, so rolls 0–14 succeed.
			if(randomValue < pItem.getPercent() + pItem.getPercent() * GameModificatorManager.getInstance().getPercent(GameModificatorManager.Modificators.DROP_COLLECTIONS))
			{
				return true;
			}
		}
		else
		{
			// The quest chance is truncated to an int before comparing, so 12.9 acts as 12.
			int questdrop = (int) pItem.getQuestPercentDrop();
			if(randomValue < questdrop)
			{
				return true;
			}
		}
		return false;
	}
}
