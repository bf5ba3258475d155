package com.syterix.mylibpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Pinyin4jTest {

	@Test
	public void namesSortByPinyinAfterLatinNames() {
		List<String> names = new ArrayList<String>(Arrays.asList("张三", "王五", "Tom", "李四", "张", "阿明"));
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return CompareUtils.chinaCompare(a, b);
			}
		});
		// Chinese after letters and digits, by the pinyin of the first differing character (a, li, wang,
		// zhang), a prefix first.
		assertEquals(Arrays.asList("Tom", "阿明", "李四", "王五", "张", "张三"), names);
	}

	@Test
	public void pinyinForSearch() {
		assertEquals("ZS", Pinyin4j.getPinyinEx("张三", Pinyin4j.Mode.INITIAL));
		assertEquals("ZHANGSAN", Pinyin4j.getPinyinEx("张三", Pinyin4j.Mode.FULL));
		// Terms match by sound: 中 (zhong) finds 重庆 (zhongqing); a term with two readings
		// (重: zhong, chong) matches with either.
		assertEquals("中", CompareUtils.matchFullPinyinFind("中,猫", "重庆"));
		assertEquals("重", CompareUtils.matchFullPinyinFind("重", "虫子"));
		assertTrue(CompareUtils.matchAcronymPinyinFind("zq", "重庆"));
		assertTrue(CompareUtils.matchAcronymPinyinFind("重庆", "中青"));
		assertFalse(CompareUtils.matchAcronymPinyinFind("bj", "重庆"));
	}

	@Test
	public void searchTermsWithBracketsMatchThemAsText() {
		// Brackets typed in a search term are plain text; the readings of 重 still both match.
		assertEquals("重(", CompareUtils.matchFullPinyinFind("重(", "虫(子"));
		assertTrue(CompareUtils.matchAcronymPinyinFind("[重", "[中"));
		assertFalse(CompareUtils.matchAcronymPinyinFind("z.", "zq"));
	}
}
