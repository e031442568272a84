/*
 * Checks CityOper's lookups against the city table it opens at a temporary database path. It also
 * checks ContentUtils.saveCityName, which is expected to store a city's full name only for an id
 * the table knows. setUp points the static ContentUtils.databasepath at a fresh folder before
 * building CityOper, so each test gets its own database files.
 */
package com.db.oper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.config.ContentUtils;
import com.util.MyShared;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shipped city table, created at the database path on first use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityOperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private CityOper oper;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The path is static and shared with the ContentUtils calls in the tests, so it is reset
		// for each test's folder.
		ContentUtils.databasepath = folder.getRoot() + "/database";
		oper = new CityOper(app, ContentUtils.databasepath);
	}

	@Test
	public void saveCityNameStoresTheFullNameOfAKnownCityOnly() {
		ContentUtils.saveCityName(app, "440300");
		assertEquals("深圳市", ContentUtils.getShopCityNameId(app));
		// An unknown id changes nothing: the name saved for 440300 is still the one under
		// "currentCity".
		ContentUtils.saveCityName(app, "999999");
		assertEquals("深圳市", MyShared.getString("currentCity", "", app));
	}

	@Test
	public void looksUpByIdAndFullName() {
		assertEquals("杭州", oper.findById("330100").getName());
		// the municipality and its city share the full name: the city is found
		assertEquals("310100", oper.findByFullName("上海市").getId());
		assertEquals("350200", oper.findByFullName("厦门市").getId());
		// Full names must match exactly. The name without its trailing suffix finds no row.
		assertNull(oper.findByFullName("厦门"));
	}

	@Test
	public void listsProvincesTheirCitiesAndDistricts() {
		// Level "1" is expected to list 34 rows, in an order where index 12 is the province
		// checked.
		assertEquals(34, oper.findByLevel("1").size());
		assertEquals("福建省", oper.findByLevel("1").get(12).getFullname());
		Area first = oper.findByProvinceCode("440000").get(0);
		assertEquals("440100", first.id);
		assertEquals("广州市", first.name);
		assertEquals(6, oper.findByCityCode("350200").size());
		assertEquals("思明区", oper.findByCityCode("350200").get(0).name);
	}

	@Test
	public void aMunicipalityHasOneCityThatHoldsItsDistricts() {
		// A municipality's province code yields one city, and that city's code in turn lists the
		// districts.
		assertEquals(1, oper.findByProvinceCode("110000").size());
		assertEquals("110100", oper.findByProvinceCode("110000").get(0).id);
		assertEquals("东城区", oper.findByCityCode("110100").get(0).name);
	}
}
