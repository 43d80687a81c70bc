// Stands in for the app's PHP server (usuario.php, localidad.php, outfit.php, prenda.php, stiker.php, imagen.php) and for Google's geocoding web service (/maps/api/geocode/json), both on port 80.
package wtwserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's server, small. Towns, outfits, garments and the sticker catalogue come from
 * stubs/server/datos.json (paths relative to the project root); users and the stickers they give
 * live in memory. Every php action takes a JSON body and answers {"status":"0","valor":...},
 * {"status":"1"} when nothing matches and {"status":"2"} on any error.
 */
public class Server implements HttpHandler {

	private static final String DIR = "stubs/server/";
	private static final String[] CAMPOS_LOCALIDAD = {"idLocalidad", "localidad", "localidad_en", "lat", "lon", "provincia", "pais", "localidad_alternativa"};
	private static final String[] CAMPOS_OUTFIT = {"idOutfit", "idConfiguracion", "outfit", "fechaAlta", "fechaBaja"};
	private static final String[] CAMPOS_PRENDA = {"idPrenda", "idTipoPrenda", "prenda", "precio", "moneda", "tienda", "enlaceWeb", "fechaAlta", "fechaBaja"};
	private static final String[] CAMPOS_STIKER = {"idStiker", "idPerteneceAPrenda", "stiker"};
	// Weather ids of MeteorosFragment.getMeteoro by sky: sun, clouds, rain, snow.
	private static final int[][] METEOROS = {{1, 3}, {5, 6, 9}, {21, 23, 25, 28}, {43, 45}};

	private final JSONObject datos;
	private final List<Usuario> usuarios = new ArrayList<Usuario>();
	// Stickers given, as "idUsuario|tipo|idItem|idStiker"; tipo is idPerteneceAPrenda ("1" garment, "0" outfit).
	private final Set<String> dados = new HashSet<String>();

	private static class Usuario {
		String id, nombre, clave, idLocalidad;
		Set<String> outfits = new HashSet<String>();
	}

	public Server() throws Exception {
		datos = new JSONObject(new String(Files.readAllBytes(new File(DIR + "datos.json").toPath()), "UTF-8"));
	}

	/**
	 * Starts the server on port 80 once per JVM. The flag is a system property because test
	 * sandboxes may load this class more than once.
	 */
	public static synchronized void start() {
		if (System.getProperty("wtwserver.iniciado") != null)
			return;
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
			http.createContext("/", new Server());
			http.start();
		} catch (BindException e) {
			// Another class loader of this JVM (a test sandbox), or the start command, serves it already.
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("wtwserver.iniciado", "true");
	}

	public static void main(String[] args) {
		start();
		System.out.println("wtwserver escuchando en http://localhost:80");
	}

	public void handle(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		try {
			if (ruta.equals("/imagen.php"))
				enviar(ex, "image/png", imagen(query));
			else if (ruta.endsWith(".php"))
				enviar(ex, "application/json; charset=utf-8", php(ruta.substring(1) + "/" + parametro(query, "action"), leer(ex.getRequestBody())).toString().getBytes("UTF-8"));
			else if (ruta.equals("/maps/api/geocode/json"))
				enviar(ex, "application/json; charset=utf-8", geocoder(query).toString().getBytes("UTF-8"));
			else if (ruta.startsWith("/img/"))
				enviar(ex, "image/png", Files.readAllBytes(new File(DIR + ruta.substring(1)).toPath()));
			else if (ruta.equals("/blog") || ruta.startsWith("/tienda/"))
				enviar(ex, "text/html; charset=utf-8", ("<html><body><h1>" + ruta.substring(1) + "</h1></body></html>").getBytes("UTF-8"));
			else
				ex.sendResponseHeaders(404, -1);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(404, -1);
		}
		ex.close();
	}

	/**
	 * One action of a php file, a being "file.php/action".
	 */
	private synchronized JSONObject php(String a, String cuerpo) throws Exception {
		try {
			JSONObject p = new JSONObject(cuerpo);
			// The action named by the system property wtwserver.rechaza is refused, as the real
			// server refuses what it can't do; the tests use it for the app's error paths.
			if (a.equals(System.getProperty("wtwserver.rechaza")))
				return no();
			if (a.equals("usuario.php/getLocalidades")) {
				JSONArray res = new JSONArray();
				for (JSONObject l : todos("Localidad"))
					res.put(new JSONObject(l, CAMPOS_LOCALIDAD));
				return lista("Localidad", res);
			} else if (a.equals("usuario.php/login")) {
				Usuario u = usuario(p.getString("nombre"), p.getString("clave"));
				return u != null ? ok(json(u, false)) : no();
			} else if (a.equals("usuario.php/registro")) {
				if (porNombre(p.getString("nombre")) != null)
					return no();
				return ok(json(crear(p.getString("nombre"), p.getString("clave"), p.getString("idLocalidad")), true));
			} else if (a.equals("usuario.php/recordarPass")) {
				return porNombre(p.getString("nombre")) != null ? ok(new JSONObject().put("nombre", p.getString("nombre"))) : no();
			} else if (a.equals("usuario.php/getUsuario")) {
				Usuario u = porId(p.getString("idUsuario"));
				return u != null ? ok(json(u, false)) : no();
			} else if (a.equals("usuario.php/setLocalidad")) {
				Usuario u = porId(p.getString("idUsuario"));
				if (u == null || buscar("Localidad", p.getString("idLocalidad")) == null)
					return no();
				u.idLocalidad = p.getString("idLocalidad");
				return ok(json(u, false));
			} else if (a.equals("usuario.php/setClave")) {
				Usuario u = porId(p.getString("idUsuario"));
				if (u == null || !u.clave.equals(p.getString("clave")))
					return no();
				u.clave = p.getString("nuevaClave");
				return ok(json(u, false));
			} else if (a.equals("usuario.php/addOutfit")) {
				Usuario u = porId(p.getString("idUsuario"));
				if (u == null || buscar("Outfit", p.getString("idOutfit")) == null)
					return no();
				u.outfits.add(p.getString("idOutfit"));
				return ok(json(u, false));
			} else if (a.equals("usuario.php/redesSociales")) {
				Usuario u = usuario(p.getString("id"), p.getString("red"));
				return u != null ? ok(json(u, false)) : ok(json(crear(p.getString("id"), p.getString("red"), p.getString("idLocalidad")), true));
			} else if (a.equals("localidad.php/getLocalidad")) {
				String nombre = normal(p.getString("localidad"));
				JSONObject res = null;
				for (JSONObject l : todos("Localidad"))
					for (String n : nombres(l))
						if (res == null && n.equals(nombre))
							res = l;
				if (res == null)
					res = cercana(Double.parseDouble(p.getString("latitud")), Double.parseDouble(p.getString("longitud")));
				return ok(new JSONObject(res, CAMPOS_LOCALIDAD));
			} else if (a.equals("localidad.php/getFiltro")) {
				String texto = normal(p.getString("localidad"));
				JSONArray res = new JSONArray();
				for (JSONObject l : todos("Localidad")) {
					boolean contiene = false;
					for (String n : nombres(l))
						contiene = contiene || n.contains(texto);
					if (contiene)
						res.put(new JSONObject(l, CAMPOS_LOCALIDAD));
				}
				return lista("Localidad", res);
			} else if (a.equals("outfit.php/getOutfitRandomUsuario")) {
				Usuario u = porId(p.getString("idUsuario"));
				return outfitDelDia(u != null ? u.idLocalidad : null, p.getString("fecha"), p.getString("idUsuario"));
			} else if (a.equals("outfit.php/getOutfitRandomInvitado")) {
				return outfitDelDia(p.getString("idLocalidad"), p.getString("fecha"), "0");
			} else if (a.equals("outfit.php/getPrendas")) {
				JSONObject o = buscar("Outfit", p.getString("idOutfit"));
				return o == null ? no() : lista("Prenda", outfit(o, p.getString("idUsuario")).getJSONArray("Prenda"));
			} else if (a.startsWith("outfit.php/getRankingOutfitSticker") || a.startsWith("prenda.php/getRankingPrendaSticker")) {
				return ranking(a.startsWith("prenda") ? "1" : "0", p.getString("idStiker"), p.getString("idUsuario"), a.endsWith("Usuario"));
			} else if (a.equals("prenda.php/getPrendas")) {
				List<JSONObject> prendas = todos("Prenda");
				int inicio = Integer.parseInt(p.getString("inicio"));
				int fin = Math.min(prendas.size(), inicio + Integer.parseInt(p.getString("cantidad")));
				JSONArray res = new JSONArray();
				for (int i = inicio; i < fin; i++)
					res.put(prenda(prendas.get(i), p.getString("idUsuario")));
				return lista("Prenda", res);
			} else if (a.startsWith("stiker.php/")) {
				String tipo = a.endsWith("Prenda") ? "1" : "0";
				String clave = clave(p.getString("idUsuario"), tipo, p.getString(tipo.equals("1") ? "idPrenda" : "idOutfit"), p.getString("idStiker"));
				if (a.startsWith("stiker.php/addUsuarioSticker"))
					return dados.add(clave) ? ok(null) : no();
				if (a.startsWith("stiker.php/votadoUsuarioSticker"))
					return dados.contains(clave) ? ok(null) : no();
			}
			throw new IllegalArgumentException("Acción desconocida: " + a);
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject().put("status", "2");
		}
	}

	private static JSONObject ok(Object valor) throws Exception {
		return new JSONObject().put("status", "0").put("valor", valor);
	}

	private static JSONObject no() throws Exception {
		return new JSONObject().put("status", "1");
	}

	/** A list as {"Clave":[...]}, or no match when empty. */
	private static JSONObject lista(String clave, JSONArray items) throws Exception {
		return items.length() == 0 ? no() : ok(new JSONObject().put(clave, items));
	}

	private List<JSONObject> todos(String lista) throws Exception {
		List<JSONObject> res = new ArrayList<JSONObject>();
		JSONArray items = datos.getJSONArray(lista);
		for (int i = 0; i < items.length(); i++)
			res.add(items.getJSONObject(i));
		return res;
	}

	/** The item of lista ("Localidad", "Outfit", "Prenda") whose "id" + lista is id, or null. */
	private JSONObject buscar(String lista, String id) throws Exception {
		for (JSONObject item : todos(lista))
			if (item.getString("id" + lista).equals(id))
				return item;
		return null;
	}

	private Usuario porId(String id) {
		for (Usuario u : usuarios)
			if (u.id.equals(id))
				return u;
		return null;
	}

	private Usuario porNombre(String nombre) {
		for (Usuario u : usuarios)
			if (u.nombre.equals(nombre))
				return u;
		return null;
	}

	private Usuario usuario(String nombre, String clave) {
		for (Usuario u : usuarios)
			if (u.nombre.equals(nombre) && u.clave.equals(clave))
				return u;
		return null;
	}

	private Usuario crear(String nombre, String clave, String idLocalidad) throws Exception {
		Usuario u = new Usuario();
		u.id = "" + (usuarios.size() + 1);
		u.nombre = nombre;
		u.clave = clave;
		u.idLocalidad = buscar("Localidad", idLocalidad) != null ? idLocalidad : null;
		usuarios.add(u);
		return u;
	}

	/** esRegistrado is "true" only in the reply that created the user. */
	private JSONObject json(Usuario u, boolean nuevo) throws Exception {
		JSONObject res = new JSONObject().put("idUsuario", u.id).put("nombre", u.nombre).put("clave", u.clave).put("esRegistrado", "" + nuevo);
		if (u.idLocalidad != null)
			res.put("localidad", new JSONObject(buscar("Localidad", u.idLocalidad), CAMPOS_LOCALIDAD));
		return res;
	}

	private static String normal(String texto) {
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	private static List<String> nombres(JSONObject l) throws Exception {
		List<String> res = new ArrayList<String>();
		res.add(normal(l.getString("localidad")));
		res.add(normal(l.getString("localidad_en")));
		if (l.has("localidad_alternativa"))
			res.add(normal(l.getString("localidad_alternativa")));
		return res;
	}

	private JSONObject cercana(double lat, double lon) throws Exception {
		JSONObject res = null;
		double minima = Double.MAX_VALUE;
		for (JSONObject l : todos("Localidad")) {
			double dLat = Double.parseDouble(l.getString("lat")) - lat;
			double dLon = (Double.parseDouble(l.getString("lon")) - lon) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLon * dLon < minima) {
				minima = dLat * dLat + dLon * dLon;
				res = l;
			}
		}
		return res;
	}

	private static String clave(String idUsuario, String tipo, String idItem, String idStiker) {
		return idUsuario + "|" + tipo + "|" + idItem + "|" + idStiker;
	}

	private int contar(String tipo, String idItem, String idStiker) {
		int n = 0;
		for (String dado : dados)
			if (dado.endsWith(clave("", tipo, idItem, idStiker)))
				n++;
		return n;
	}

	private JSONArray stikers(String tipo, String idItem, String idUsuario) throws Exception {
		JSONArray res = new JSONArray();
		for (JSONObject s : todos("Stiker"))
			if (s.getString("idPerteneceAPrenda").equals(tipo))
				res.put(new JSONObject(s, CAMPOS_STIKER)
						.put("contador", "" + contar(tipo, idItem, s.getString("idStiker")))
						.put("estado", "" + dados.contains(clave(idUsuario, tipo, idItem, s.getString("idStiker")))));
		return res;
	}

	private JSONObject prenda(JSONObject p, String idUsuario) throws Exception {
		return new JSONObject(p, CAMPOS_PRENDA).put("Stiker", stikers("1", p.getString("idPrenda"), idUsuario));
	}

	private JSONObject outfit(JSONObject o, String idUsuario) throws Exception {
		JSONArray prendas = new JSONArray();
		JSONArray ids = o.getJSONArray("prendas");
		for (int i = 0; i < ids.length(); i++)
			prendas.put(prenda(buscar("Prenda", ids.getString(i)), idUsuario));
		return new JSONObject(o, CAMPOS_OUTFIT).put("Prenda", prendas).put("Stiker", stikers("0", o.getString("idOutfit"), idUsuario));
	}

	/**
	 * All outfits (tipo "0") or garments ("1"), most of idStiker first (ties by id), ranking being
	 * the place; soloUsuario keeps those the user gave it, with their place in the whole list.
	 */
	private JSONObject ranking(final String tipo, final String idStiker, String idUsuario, boolean soloUsuario) throws Exception {
		final String lista = tipo.equals("1") ? "Prenda" : "Outfit";
		List<JSONObject> items = todos(lista);
		Collections.sort(items, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				String idA = a.optString("id" + lista), idB = b.optString("id" + lista);
				int d = contar(tipo, idB, idStiker) - contar(tipo, idA, idStiker);
				return d != 0 ? d : Integer.parseInt(idA) - Integer.parseInt(idB);
			}
		});
		JSONArray res = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.get(i);
			if (!soloUsuario || dados.contains(clave(idUsuario, tipo, item.getString("id" + lista), idStiker)))
				res.put((tipo.equals("1") ? prenda(item, idUsuario) : outfit(item, idUsuario)).put("ranking", "" + (i + 1)));
		}
		return lista(lista, res);
	}

	/**
	 * The outfit for the town's weather on fecha (yyyy-MM-dd): one of those whose idConfiguracion
	 * is the weather's configuration, changing with the date, with the weather in it.
	 */
	private JSONObject outfitDelDia(String idLocalidad, String fecha, String idUsuario) throws Exception {
		JSONObject l = buscar("Localidad", idLocalidad);
		if (l == null)
			return no();
		LocalDate dia = LocalDate.parse(fecha);
		JSONObject meteo = new JSONObject();
		String configuracion = "" + tiempo(l, dia, meteo);
		List<JSONObject> candidatos = new ArrayList<JSONObject>();
		for (JSONObject o : todos("Outfit"))
			if (o.getString("idConfiguracion").equals(configuracion))
				candidatos.add(o);
		long n = dia.toEpochDay() + Integer.parseInt(l.getString("idLocalidad"));
		JSONObject res = outfit(candidatos.get((int) (n % candidatos.size())), idUsuario);
		for (String campo : new String[] {"idMeteoro1", "idMeteoro2", "tempMaxima", "tempMinima"})
			res.put(campo, meteo.getString(campo));
		return lista("Outfit", new JSONArray().put(res));
	}

	/**
	 * Puts the town's weather for the day in meteo (idMeteoro1 morning, idMeteoro2 afternoon,
	 * tempMaxima, tempMinima) and returns its configuration: 1 hot, 2 mild, 3 cold, 4 rain or snow.
	 * Temperatures follow the latitude and the season, everything else a hash of town and date.
	 */
	private static int tiempo(JSONObject l, LocalDate dia, JSONObject meteo) throws Exception {
		double lat = Double.parseDouble(l.getString("lat"));
		// The hash is spread over all its bits, so that one day's weather is not the next day's.
		int h = ((l.getString("idLocalidad") + "/" + dia).hashCode() * 0x9E3779B1) >>> 1;
		// 1 at the end of July in the north, -1 at the end of January; the other way round in the south.
		double estacion = Math.cos(2 * Math.PI * (dia.getDayOfYear() - 200) / 365.0) * Math.signum(lat);
		double media = 30 - 0.4 * Math.abs(lat) + 9 * estacion + (h % 41 - 20) / 10.0;
		double amplitud = 3 + (h / 41) % 5;
		int manana = cielo(h / 211, estacion, media + amplitud), tarde = cielo(h / 4591, estacion, media + amplitud);
		meteo.put("idMeteoro1", "" + METEOROS[manana][(h / 7) % METEOROS[manana].length]);
		meteo.put("idMeteoro2", "" + METEOROS[tarde][(h / 13) % METEOROS[tarde].length]);
		meteo.put("tempMaxima", String.format(Locale.US, "%.1f", media + amplitud));
		meteo.put("tempMinima", String.format(Locale.US, "%.1f", media - amplitud));
		if (Math.max(manana, tarde) >= 2)
			return 4;
		return media + amplitud >= 24 ? 1 : media + amplitud >= 15 ? 2 : 3;
	}

	/** Sky of half a day (0 sun, 1 clouds, 2 rain, 3 snow), rain being likelier in winter. */
	private static int cielo(int h, double estacion, double maxima) {
		int n = h % 20 - (int) Math.round(2 * estacion);
		int res = n < 9 ? 0 : n < 17 ? 1 : 2;
		return res == 2 && maxima < 4 ? 3 : res;
	}

	/**
	 * Google's reverse geocoding, for the nearest town: latlng=LAT,LON, names in Spanish for
	 * language=es, else in English.
	 */
	private JSONObject geocoder(String query) throws Exception {
		// The nearest town in datos.json always answers, however far the point is from it, whereas
		// Google gives the address actually found at that point.
		String[] latlng = parametro(query, "latlng").split(",");
		JSONObject l = cercana(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
		// Any language other than es gives the English name, while Google answers in many
		// languages.
		String nombre = l.getString("es".equals(parametro(query, "language")) ? "localidad" : "localidad_en");
		// Google also lists other components, such as route and street number, and fields such as
		// formatted_address, geometry and place_id; here the app gets only these five components.
		JSONArray componentes = new JSONArray()
				.put(componente(nombre, nombre, "locality"))
				.put(componente(l.getString("provincia"), l.getString("provincia"), "administrative_area_level_2"))
				.put(componente(l.getString("region"), l.getString("region"), "administrative_area_level_1"))
				.put(componente(l.getString("pais"), l.getString("codigoPais"), "country"))
				.put(componente(l.getString("cp"), l.getString("cp"), "postal_code"));
		// The answer is always a single result with status OK; Google returns several results,
		// nearest address first, and ZERO_RESULTS when it finds nothing.
		return new JSONObject().put("status", "OK").put("results", new JSONArray().put(new JSONObject().put("address_components", componentes)));
	}

	private static JSONObject componente(String largo, String corto, String tipo) throws Exception {
		// Each component gets a single type, whereas Google's locality, administrative areas and
		// country also carry the type "political".
		return new JSONObject().put("long_name", largo).put("short_name", corto).put("types", new JSONArray().put(tipo));
	}

	/**
	 * imagen.php?url=ABSOLUTE_URL&x=W&y=H: the image of img/ named at the end of the URL, as PNG,
	 * scaled to W by H when both are above 0.
	 */
	private static byte[] imagen(String query) throws Exception {
		int fin = query.indexOf("&x=");
		String url = query.substring(query.indexOf("url=") + 4, fin < 0 ? query.length() : fin);
		File archivo = new File(DIR + "img", url.substring(url.lastIndexOf('/') + 1));
		String x = parametro(query, "x"), y = parametro(query, "y");
		int ancho = x == null ? 0 : Integer.parseInt(x), alto = y == null ? 0 : Integer.parseInt(y);
		if (ancho <= 0 || alto <= 0)
			return Files.readAllBytes(archivo.toPath());
		BufferedImage escalada = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = escalada.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(ImageIO.read(archivo), 0, 0, ancho, alto, null);
		g.dispose();
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		ImageIO.write(escalada, "png", res);
		return res.toByteArray();
	}

	/** The decoded value of a query parameter, or null. */
	private static String parametro(String query, String nombre) throws Exception {
		if (query != null)
			for (String par : query.split("&"))
				if (par.startsWith(nombre + "="))
					return URLDecoder.decode(par.substring(nombre.length() + 1), "UTF-8");
		return null;
	}

	private static String leer(InputStream in) throws IOException {
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer))
			res.write(buffer, 0, n);
		return new String(res.toByteArray(), "UTF-8");
	}

	private static void enviar(HttpExchange ex, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(200, cuerpo.length);
		OutputStream out = ex.getResponseBody();
		out.write(cuerpo);
		out.close();
	}
}
