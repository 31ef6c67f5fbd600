/*
 * Runs a network request on a background thread and returns its result as a string array.
 * doInBackground takes the URL and a mode string: "getPuzzle" fetches a puzzle, and any other mode
 * fetches a word meaning. Both fetches post through getDataFromServer, which stores the parsed URL
 * in puzzleURL and reads the whole response into a string. getPuzzle unpacks a session-wrapped
 * JSON reply and substitutes a built-in puzzle on any failure. getMeaning instead reads an
 * unwrapped reply and leaves nulls on failure.
 */
package me.frend.wordswipe;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.frend.wordswipe.api.lib.SessionData;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Params are the URL and the mode, there is no progress type, and the result is a string array.
 */
public class ServerIO extends AsyncTask<String, Void, String[]> {
	/**
	 * Set by doInBackground before either fetch, and read by getInputStream and getDataFromServer.
	 */
	URL puzzleURL = null;
	String rawData;
	// puzzle.json elements
	String matrix;
	String solution;
	String stats;
	
	private static final String TAG = "ServerIO";
	
	static final String serverError = "SRVR_ERR";
	
	protected InputStream getInputStream() {
		try {
			// Wraps the checked IOException in a RuntimeException, so callers need not declare it.
			return puzzleURL.openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns matrix, solution, stats and bonus in slots 0 to 3. The reply is parsed twice: first
	 * into SessionData, then its msg string is parsed as JSON holding a "puzzle" object.
	 */
	private String [] getPuzzle() {
		String puz[] = new String[4];
		rawData = getDataFromServer();	
		try {
			JSONObject responseJSON = new JSONObject(rawData);
			SessionData sessionData = new SessionData();
			sessionData.fromHTTPJSON(responseJSON);
			
			JSONObject json = new JSONObject(sessionData.getMsg());
		    json = (JSONObject) json.get("puzzle");

		    puz[0] = json.getString("matrix");
		    puz[1] = json.getString("solution");
		    puz[2] = json.getString("stats");
		    puz[3] = json.getString("bonus");
		} catch(Exception e){
			// Fall back to a built-in puzzle
			puz[0] = "UGVOSWITUNESHISD";
			// The fallback solution is a list of entries separated by '|', each a word and a
			// number joined by '.'.
			puz[1] = "DEI.95|DEIST.60|DEN.35|DENI.80|DENIS.43|DENS.35|DESI.95|DEW.35|DEWS.60|EDS.43|ENS.60|ESS.80|EST.43|GIE.70|GIED.80|GIEN.80|GIES.80|GIN.20|GINS.35|GIO.80|GIS.80|GIST.35|GIT.10|GITE.43|GITES.43|GITS.43|GUS.80|GWINE.80|HIE.50|HIED.50|HIES.50|HIN.70|HINS.80|HIS.10|HISN.80|HISS.35|HISSED.35|HUI.80|HUIS.95|HUN.70|HUNS.70|INS.35|INSET.50|INSETS.50|INWIT.80|INWITS.95|ISSEI.70|ITS.10|NED.80|NEDS.80|NEIST.80|NESS.70|NEST.20|NET.10|NETS.20|NEW.10|NEWS.10|NIE.95|NIED.95|NIES.95|NIS.80|NISEI.60|NISEIS.60|NISSE.80|NIT.35|NITE.60|NITES.60|NITS.35|NUS.60|OVINE.70|OVINES.70|OVIST.80|SDEIN.80|SDEINS.95|SED.80|SEI.80|SEIS.80|SEN.43|SENS.60|SENSI.43|SET.10|SETS.10|SEW.35|SEWIN.80|SEWINS.80|SEWN.35|SEWS.35|SIEN.95|SIENS.95|SIES.43|SIN.20|SINE.20|SINED.95|SINES.43|SINEW.35|SINEWS.35|SINH.70|SINS.20|SINUS.35|SIT.10|SITE.10|SITED.35|SITES.10|SNED.80|SNEDS.80|SNIES.95|SNIG.80|SNIGS.80|SNIT.40|SNITS.40|STED.80|STEDS.80|STEIN.50|STEINS.50|STEN.80|STENS.80|STEW.35|STEWS.35|STIE.95|STIED.80|STIES.50|STOVIES.80|SUI.80|SUN.10|SUNS.35|SUNSET.35|SUNSETS.35|SUNWISE.70|SWIES.80|SWIG.35|SWINE.35|SWINES.35|SWISS.80|SWITS.95|SWITSES.95|TED.55|TEDS.43|TEN.10|TENS.20|TENUIS.70|TES.80|TEW.80|TEWS.80|TIE.10|TIED.10|TIES.10|TIG.80|TIGS.80|TIN.10|TINE.50|TINED.50|TINES.50|TINIES.95|TINS.20|TIS.80|TOISE.80|TOISES.80|UGS.80|UNI.43|UNIS.43|UNIT.10|UNITE.10|UNITED.20|UNITES.20|UNITS.10|UNS.80|UNSET.20|UNSETS.80|UNSEW.80|UNSEWS.80|UNWED.50|UNWET.80|UNWISE.20|UNWIST.80|UNWIT.80|UNWITS.80|VIE.35|VIED.35|VIES.35|VIEW.10|VIEWS.10|VIG.80|VIGS.80|VIN.80|VINE.35|VINED.35|VINES.35|VINEW.80|VINEWS.80|VINIEST.80|VINS.80|VIS.80|VISE.35|VISED.35|VISES.35|VISTO.80|VITE.80|VOTE.10|VOTED.20|VOTES.10|WED.20|WEDS.20|WEN.50|WENS.50|WEST.10|WET.20|WETS.20|WIG.35|WIGS.35|WIN.10|WINE.10|WINED.35|WINES.20|WINIEST.60|WINS.10|WIS.80|WISE.10|WISED.43|WISES.35|WISS.80|WISSED.80|WIST.35|WISTED.60|WIT.20|WITE.20|WITED.80|WITES.80|WITS.35|WUS.80";
			puz[2] = "Usage.All.3.4.5.6.7+.Common:.89.24.38.19.7.1.Wide:.42.9.13.15.4.1.Rare:.11.3.3.2.2.1.Ultra Rare:.87.23.24.26.11.3";
			puz[3] = "0000000000000000";
			e.printStackTrace();
		}
		
		return puz;
	}
	
	/**
	 * Returns the word in slot 0 and its meaning in slot 1. The reply is read directly as
	 * msg.word, without SessionData, and on any failure the unfilled slots stay null.
	 */
	private String [] getMeaning() {
		JSONObject json;
		String meaning[] = new String[2];
		rawData = getDataFromServer();	
		try {
			json = new JSONObject(rawData);
		    json = (JSONObject) json.get("msg");
		    json = (JSONObject) json.get("word");

		    meaning[0] = json.getString("word");
		    meaning[1] = json.getString("meaning");
		    // Markers in the meaning are turned back into text: "<cm>" becomes a comma, "<nl>" a
		    // newline and "<dc>" a '|', and double quotes are removed, so "a<cm> b" becomes "a,
		    // b".
		    meaning[1] = meaning[1].replace("<cm>",",");
		    meaning[1] = meaning[1].replace("<nl>","\n");
		    meaning[1] = meaning[1].replace("<dc>","|");
		    meaning[1] = meaning[1].replace("\"","");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return meaning;
	}
	
	
	
	/**
	 * Posts one form field named "data" holding a SessionData JSON string and returns the response
	 * body. It returns null when any exception occurs, which then makes the callers' JSON parsing
	 * fail.
	 */
	private String getDataFromServer() {
		String websiteData = null;
		try {

			
			try
			{
					DefaultHttpClient client = new DefaultHttpClient();
					HttpPost method = new HttpPost(puzzleURL.toURI());
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					
					SessionData sessionData = new SessionData();
					
					// The request carries an empty JSON object as both msg and emsg.
					sessionData.setMsg((new JSONObject()).toString());
					sessionData.setEmsg((new JSONObject()).toString());
			    	nameValuePairs.add(new BasicNameValuePair("data", sessionData.toJSONString()));
			    	method.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    	
			    	HttpResponse res = client.execute(method);
					InputStream data = res.getEntity().getContent();
					websiteData = generateString(data);
			}
			catch (ClientProtocolException e) { e.printStackTrace(); } 
			catch (IOException e) { e.printStackTrace(); }
			catch (URISyntaxException e) { e.printStackTrace(); }
		} 
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
		return websiteData;
	}
	
	
	/**
	 * Reads the stream line by line, adding "\n" after each line, so the result ends with a
	 * newline whenever the body is non-empty. It closes the reader and the stream, and an empty
	 * stream gives "".
	 */
	private String generateString(InputStream stream) {
		 
		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader buffer = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();
 
		try {
			String cur;
			while ((cur = buffer.readLine()) != null) {
				sb.append(cur + "\n");
			}
			buffer.close();
		} catch (IOException e) { e.printStackTrace(); }
 
		try {
			stream.close();
		} catch (IOException e) { e.printStackTrace();}
 
		return sb.toString();
		
	}

	@Override
	protected String[] doInBackground(String... params) {
		
		try
		{
			// If the URL is malformed, puzzleURL keeps its old value, null on first use, so the
			// fetch returns null and getPuzzle falls back to its built-in puzzle.
			puzzleURL = new URL(params[0]);
		} 
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		
		// Only the exact string "getPuzzle" selects the puzzle; any other value, including null,
		// fetches a meaning.
		return "getPuzzle".equals(params[1]) ? getPuzzle() : getMeaning();
	}

	
}
