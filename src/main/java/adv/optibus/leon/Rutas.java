/*
 * A panel that lists the bus routes of one type, read from the "rutas" table, and lets the user
 * show or hide each route on the map held by the Principal activity. When it fades in, it counts
 * the map polylines by route type and loads the Troncal routes. The four type buttons reload the
 * list, and each row's checkbox adds or removes a route through Globales. Adding a route also
 * closes the panel. Closing fades it out, removes it from its parent, empties the shared list and
 * clears Globales.vistaRutas.
 */
package adv.optibus.leon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidmapsextensions.Polyline;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import adv.optibus.leon.Ruta.TipoObj;

import java.util.ArrayList;
import java.util.List;

public class Rutas extends LinearLayout implements OnClickListener {
	/**
	 * Per-type counters, reset and refilled by getCuenta on every call; the labels show each one
	 * divided by 2.
	 */
	int countAlimentadoras = 0;
	int countAuxiliares = 0;
	int countTroncales = 0;
	int countConvencionales = 0;
	ListView lvRutas;
	/**
	 * Backs the current adapter. It is replaced on each getRutas call and is cleared and set to
	 * null when the panel closes.
	 */
	List<Ruta> listaRutasTmp;
	
	
	public Rutas(Context context)  {
		    super(context);
		    LayoutInflater.from(context).inflate(R.layout.activity_rutas, this);
		    setBoton((ImageButton)findViewById(R.id.btnAlimentadoras));
		    setBoton((ImageButton)findViewById(R.id.btnAuxiliares));
			setBoton((ImageButton)findViewById(R.id.btnTroncales));
		    setBoton((ImageButton)findViewById(R.id.btnConvencionales));
		    
		    // Marks Troncal as selected so the buttons match the list loaded when the fade-in
		    // starts.
		    findViewById(R.id.btnTroncales).setSelected(true);
		    findViewById(R.id.btnCerrar).setOnClickListener(this);
		    lvRutas=(ListView)findViewById(R.id.listaRutas);
		    lvRutas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		    
		    lvRutas.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicking anywhere on a row clicks its checkbox, so the row and the
						// checkbox toggle the route the same way.
						view.findViewById(R.id.swMostrar).performClick();
						
					}
		    	});
		    
			// The fade from alpha 0 to 1 lasts 400 ms. Counting and loading run in
			// onAnimationStart, so the labels and list are filled as the panel appears.
			AlphaAnimation  anim = new AlphaAnimation (0,1);
		    anim.setDuration(400);
		    anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					getCuenta();
					getRutas(TipoObj.Troncal);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
		    	
		    });
		
			startAnimation(anim);
			
		    // Both help tooltips need the context to be a Principal, because its LayoutInflater is
		    // taken through a cast.
		    if (Globales.Instancia().AyudaActiva){
		    	((ToolTipRelativeLayout)findViewById(R.id.tooltipRutas)).
		    	showToolTipForView(Ayuda.Instancia().getRutas1(((Principal)getContext()).getLayoutInflater()), findViewById(R.id.btnAuxiliares));
		    	((ToolTipRelativeLayout)findViewById(R.id.tooltipRutas)).
		    	showToolTipForView(Ayuda.Instancia().getRutas2(((Principal)getContext()).getLayoutInflater()), findViewById(R.id.txtAyuda));
		      	
		    }
	}
	
	
	/**
	 * Walks every polyline on the map and counts by the Tipo of the attached Ruta, then posts the
	 * label update to the UI thread.
	 */
	void getCuenta(){
		countAlimentadoras=0;
		countAuxiliares=0;
		countTroncales=0;
		countConvencionales=0;
		for (Polyline linea : ((Principal)getContext()).mapa.getPolylines()){
			// Only data whose class is exactly Ruta is counted; subclasses, null data and types
			// outside the four cases are skipped.
			if (linea.getData()!=null && linea.getData().getClass().equals(Ruta.class))
		    	switch (((Ruta)linea.getData()).Tipo){
		        case Troncal:
		        	countTroncales++;
		        	break;
		        case Auxiliar:
		        	countAuxiliares++;
		        	break;
		        case Alimentadora:
		        	countAlimentadoras++;
		        	break;
		        case Convencional:
		        	countConvencionales++;
		        	break;
			    }
		}	
		((Principal)getContext()).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				 ((TextView)findViewById(R.id.txtAlimentadoras)).setText(Integer.toString(countAlimentadoras/2));
			 	 ((TextView)findViewById(R.id.txtConvencionales)).setText(Integer.toString(countConvencionales/2));
			 	 ((TextView)findViewById(R.id.txtAuxiliares)).setText(Integer.toString(countAuxiliares/2));
	             ((TextView)findViewById(R.id.txtTroncales)).setText(Integer.toString(countTroncales/2));		     			
		     }
		   });
		
		
	}
	

	/**
	 * Maps the type to a one-letter code for the Tipo column, reads the matching rows into a new
	 * list, then installs a fresh adapter on the UI thread.
	 */
	void getRutas(Ruta.TipoObj tipo){
		if (listaRutasTmp!=null && listaRutasTmp.size()>=1)
			 listaRutasTmp.clear();
		listaRutasTmp = new ArrayList<Ruta>();
		
		Cursor mCursor;
		String tipoS="";
		if  (tipo==TipoObj.Alimentadora)
			tipoS="A";
		else if (tipo==TipoObj.Auxiliar)
			tipoS="X";
		else if (tipo==TipoObj.Convencional)
			tipoS="R";
		else if (tipo==TipoObj.Troncal)
			tipoS="T";

		SQLiteDatabase db = Globales.Instancia().getDB();
		if (db!=null){ 
			// The single column string "Id,idRuta" yields two result columns, read below as index
			// 0 and index 1.
			mCursor = db.query(false, "rutas", new String[] {"Id,idRuta"}, "Tipo ='"+tipoS+"'", null,
					null, null, null, null);
			if (mCursor!=null){
				while (mCursor.moveToNext())
					listaRutasTmp.add(new Ruta(mCursor.getString(0), tipo, mCursor.getString(1)));
				mCursor.close();
			}
			// The database is handed back to Globales to close once the cursor is done.
			Globales.Instancia().cierraDB(db);
		}
		
		((Principal)getContext()).runOnUiThread(new Runnable(){
			@Override
			public void run() {
			    lvRutas.setAdapter(new adaptadorLista(getContext(), R.layout.row_ruta, listaRutasTmp));
		     }
		   });
	}


	/**
	 * Row adapter. On each call getView resets the checkbox state, its listener, the icon, the
	 * background and the name, so recycled views carry nothing over.
	 */
	public class adaptadorLista extends ArrayAdapter<Ruta> {
		private List<Ruta> items;

		public adaptadorLista(Context context, int resource, List<Ruta> items) {
			super(context, resource, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) v = LayoutInflater.from(getContext()).inflate(R.layout.row_ruta, null);

			final Ruta ruta = items.get(position);
			final CheckBox chkMostrar = (CheckBox)v.findViewById(R.id.swMostrar);
			chkMostrar.setTag(ruta);
			// The checkbox reflects whether Globales already holds this route id, not the state
			// left in a reused view.
			if (Globales.Instancia().buscaRuta(ruta.Id)){
				chkMostrar.setChecked(true);
			}else{
				chkMostrar.setChecked(false);
			}
			// An OnClickListener is used, so the setChecked calls above don't add or remove routes
			// while rows are being drawn.
			chkMostrar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if  (chkMostrar.isChecked()){
						// Checking a route closes the panel before adding the route, while
						// unchecking keeps it open. Either way the counts are then recomputed.
						CerrarVentana();
						Globales.Instancia().agregaRuta((Ruta)chkMostrar.getTag(), false, null, null, true);
					} else 
						Globales.Instancia().delRuta(((Ruta)chkMostrar.getTag()).Id);
					getCuenta();
				}
			});
				
			TextView tt = (TextView)v.findViewById(R.id.nombreruta);
			switch (ruta.Tipo){
		       case Troncal:
		    	   // For trunk routes, characters 2 and 3 of Nombre choose the style. A name with
		    	   // "03" there gets linea03 and swt3. The name must have at least 4 characters,
		    	   // and any other pair sets no style here.
		    	   if (ruta.Nombre.substring(2, 4).equals("01")){
						       ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.linea01);
						       // The leading 4D in each colour is the alpha byte (77 of 255, about
						       // 30% opacity).
						       v.setBackgroundColor(Color.parseColor("#4D007BC0"));
						       chkMostrar.setButtonDrawable(R.drawable.swt1);
		    	   
		    	   }else if  (ruta.Nombre.substring(2, 4).equals("02")){
						       ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.linea02);
						       v.setBackgroundColor(Color.parseColor("#4DEBC000"));
						       chkMostrar.setButtonDrawable(R.drawable.swt2);
						  
		    	   }else if  (ruta.Nombre.substring(2, 4).equals("03")){
						       ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.linea03);
						       v.setBackgroundColor(Color.parseColor("#4DD5197E"));
						       chkMostrar.setButtonDrawable(R.drawable.swt3);

		    	  }else if  (ruta.Nombre.substring(2, 4).equals("04")){
						       ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.linea04);
						       v.setBackgroundColor(Color.parseColor("#4DF86517"));
						       chkMostrar.setButtonDrawable(R.drawable.swt4);
						       
		    	  }else if  (ruta.Nombre.substring(2, 4).equals("05")){
						       ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.linea05);
						       v.setBackgroundColor(Color.parseColor("#4D99491F"));
						       chkMostrar.setButtonDrawable(R.drawable.swt5);
		    	  }
				  
		    	  break;
		       case Auxiliar:
			       ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.auxiliares);
			       v.setBackgroundColor(Color.parseColor("#4D077FC2"));
			       chkMostrar.setButtonDrawable(R.drawable.sw_x);
		    	   break;
		       case Alimentadora:
			       ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.alimentadoras);
			       v.setBackgroundColor(Color.parseColor("#4DF5CC00"));
			       chkMostrar.setButtonDrawable(R.drawable.sw_a);
		    	   break;
		       case Convencional:
			       ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.convencionales);
			       v.setBackgroundColor(Color.parseColor("#4DC01A1E"));
			       chkMostrar.setButtonDrawable(R.drawable.sw_c);
		    	   break;
			}
			tt.setText(ruta.Nombre);
		
			return v;
		}
	}


	/**
	 * Disables the direct children and the close button so a second close can't start, fades out
	 * over 400 ms, then detaches the panel.
	 */
	public void CerrarVentana(){
		for(int i=0;i< getChildCount();i++){
			getChildAt(i).setEnabled(false);
			getChildAt(i).setClickable(false);
		}
			
		findViewById(R.id.btnCerrar).setEnabled(false);
		AlphaAnimation  anim = new AlphaAnimation (1,0);
	    anim.setDuration(400);
	    anim.setAnimationListener(new AnimationListener() {
	    	@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout rootLayout =(RelativeLayout)getParent();
				// Removes the last child of the parent RelativeLayout, so the panel must be the
				// most recently added child.
				rootLayout.removeViewAt(rootLayout.getChildCount()-1);
				try {
					if (listaRutasTmp!=null){
						listaRutasTmp.clear();
						listaRutasTmp=null;
					}
				}catch(NullPointerException ex){}
				// Clears the global reference so another panel can be created later.
				Globales.Instancia().vistaRutas=null;
			}
	    	
	    });
		startAnimation(anim);
	}
	
	@Override
	public void onClick(View v) {
		// Only the close button is wired to this listener; the type buttons get their own
		// listeners in setBoton.
		switch (v.getId()) {
		case R.id.btnCerrar:
			 CerrarVentana();				
			break;

		default:
			break;
		}

		
		
	}
	
	/**
	 * Gives a type button a listener that deselects all four buttons and reloads the list for the
	 * clicked type.
	 */
	void setBoton(ImageButton boton){
		boton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View boton) {
				findViewById(R.id.btnAlimentadoras).setSelected(false);
				findViewById(R.id.btnAuxiliares).setSelected(false);
				findViewById(R.id.btnTroncales).setSelected(false);			
				findViewById(R.id.btnConvencionales).setSelected(false);			
				
				switch (boton.getId()) {
				case R.id.btnTroncales:
					getRutas(TipoObj.Troncal);
					break;
				case R.id.btnAuxiliares:
					getRutas(TipoObj.Auxiliar);
					break;
				case R.id.btnAlimentadoras:
					getRutas(TipoObj.Alimentadora);
					break;
				case R.id.btnConvencionales:
					getRutas(TipoObj.Convencional);
					break;

				default:
					break;
				}
				
				// The clicked button was just deselected above, so this branch always selects it.
				if  (boton.isSelected()) 
					boton.setSelected(false);
				else
					boton.setSelected(true);
				
				
			}
		});		
	}
}
