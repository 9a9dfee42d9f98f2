package app.velvelio.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Small line-based XML reader. cargarXML splits a file into tag and text tokens, and getNode
 * builds an Arbol tree from them.
 */
public class ReadXML{
	private static BufferedReader br;
	
	//------------ VERIFICA SI ES UN NUMERO ----------------
    public static boolean esNumero(String texto){
    	try{
    		Integer.parseInt(texto);
    		return true;
    	}catch(NumberFormatException e){
    		return false;
    	}
    }
    //------------- OBTIENE LAS PALABRAS DE UN STRING -----------
    public static List<String> Palabras(String contenido){
    	StringTokenizer t=new StringTokenizer(contenido);
    	List<String> resultado=new ArrayList<String>();
    	String palabra;
    	
    	try{
    		while(t.hasMoreTokens()){
       		 	palabra=t.nextToken().trim();
       		 	if(palabra!="") resultado.add(palabra);
       		 }
       	}catch(NoSuchElementException e){    		
       	}    	
    	return resultado;
    }
    
    //--------- RETORNA EL NOMBRE DEL MES ----------
    public static String mes(int m){
		switch(m){
			case 1: return "Enero";
			case 2: return "Febrero";		
			case 3: return "Marzo";		
			case 4: return "Abril";		
			case 5: return "Mayo";		
			case 6: return "Junio";		
			case 7: return "Julio";		
			case 8: return "Agosto";		
			case 9: return "Septiembre";		
			case 10: return "Octubre";		
			case 11: return "Noviembre";		
			case 12: return "Diciembre";
			default: return "Indefinido";
		}
	}
    
    //----------- VERDADERO SI LA CADEA 1 ES IGUAL A LA CADENA 2 -------------------
	public static boolean esIgual(String cad1,String cad2){
		if(cad1.length()!=cad2.length()) return false;

		for(int p=0;p<cad1.length();p++)
			if(cad1.charAt(p)!=cad2.charAt(p)) return false;
		
		return true;
	}
    
	//--------------- DEVUELVE EL INDICE DONDE ENCONTRO EL CARACTER ----------------
	public static int isChar(String cadena,char comp){
		int i;
		for(i=0;i<cadena.length();i++){
			if(cadena.charAt(i)==comp) return i;
		}
		return -1;
	}
	
	private static boolean abreTag(String s,String nom){
		if(!s.startsWith("<"+nom) || s.endsWith("/>") || s.length()==nom.length()+1) return false;
		char c=s.charAt(nom.length()+1);
		return c=='>' || Character.isWhitespace(c);
	}
	
	private static int cuentaComillas(String s){
		int n=0;
		for(int k=0;k<s.length();k++) if(s.charAt(k)=='"') n++;
		return n;
	}
	
	//--------------- ELIMINA LOS CARACTERES DE UN STRING QUE NO SON UTILES (ESPACIOS, ENTRES, ETC) ----------------
	public static String cleanSTR(String str){
		if(str==null) return null;

		String ret="";
		
		for(int i=0;i<str.length();i++)
			if(str.charAt(i)!=(char)65533 && str.charAt(i)!=(char)160 && str.charAt(i)!=' ' && str.charAt(i)!='\t') ret+=str.charAt(i);

		return ret.trim();
	}

	//--------------- CARGA UN ARCHIVO XML ---------------------
    private static Vector<String> cargarXML(String ruta){    	     
        String linea;
        int c1;
        Vector<String> vect=new Vector<String>();
        System.out.print("Cargando: "+ruta); 
        
        try{
        	File in =new File(ruta);
        	FileReader archRead=new FileReader(in);
        	br=new BufferedReader(archRead);
        
        	while((linea=br.readLine())!=null){
       			linea=linea.trim();

        		//--------- VERIFICA QUE NO SEA LA CABECERA DEL XML ----------
        		if(linea.trim()=="" || linea.trim()==null || linea.trim().toCharArray().length==0) continue;
        		// A leading "<?...>" or "<!...>" is cut up to its first '>'. A line holding only
        		// that is dropped.
        		if(linea.toCharArray()[0]=='<' && linea.length()!=1){
        			if(linea.charAt(1)=='?'){
        				if(linea.length()==isChar(linea, '>')+1) continue;
        				linea=linea.substring(isChar(linea, '>')+1);
        			}
        			if(linea.charAt(1)=='!'){	//	Comentario // <!-- -->
        				if(linea.length()==isChar(linea, '>')+1) continue;
        				linea=linea.substring(isChar(linea, '>')+1);
        			}
        		}
        		//--------- DESGRANA LA LINEA ENCONTRANDO TODOS LOS NODOS DE LA LINEA --------------
        		while((c1=isChar(linea, '<'))!=-1){
        			// Text before the next tag becomes its own trimmed entry.
        			if(c1!=0){ //----------	CAPTURA EL TEXTO ENTRE NODOS ---------------
        				vect.add(linea.substring(0,c1).trim());
        				linea=linea.substring(c1);
        			}
        				
        			c1=isChar(linea, '>');
        			if(c1==-1){
        				System.out.println("\t--- El Archivo no cumple con el formato establecido");        					
       					return null;
        			}
        			
        			vect.add(linea.substring(0, c1+1).trim());
        			// Stops when the tag ends the line, otherwise keeps scanning the rest of the
        			// line.
        			if(c1!=linea.length()-1) linea=linea.substring(c1+1);
        			else{ linea="";break; }
        		}
        			
        		if(linea=="") continue;
        		else{
        			// Text remaining after the last tag on the line.
        			vect.add(linea.trim());
        		}            			
        	}            
        }catch(FileNotFoundException e){e.printStackTrace();
        }catch(IOException e){
			System.out.print("\t\tCargado\n");
        }finally{
        	try{ if(br!=null) br.close(); }catch(IOException e){}
        }
		System.out.print("\t\tCargado\n");
        
        return vect;
    }
    
    //--------------- CLASE PARA MANAGEJAR ATRIBUTOS DE LOS NODOS --------------------
    public static class Atributos{
		private Vector<String> valor;
		private Vector<String> nombre;

		//-------------- CONSTRUCTO DE LA CLASE ATRIBUTOS --------------------
		public Atributos(){
			valor=null;
			nombre=null;
		}
		
		//---------------- AGREGA UNA CADENA AL FORMATO DE ATRIBUTO ------------------------
		public Atributos(String cadena){
			StringTokenizer t=new StringTokenizer(cadena.trim());
			int i;
			int cantidad=t.countTokens();
			
			//-------------- PARSEA LA CADENA Y EXTRAE LOS ATRIBUTOS --------------
			for(i=0;i<cantidad;i++){
				String par=t.nextToken();
				while(cuentaComillas(par)%2!=0 && i+1<cantidad){ par+=" "+t.nextToken(); i++; }
				agregar2(par);
			}
		}
		
		//------------------ AGREGA UN ATRIBUTO NUEVO (NOMBRE,VALOR) ----------------
		public void agregar(String nom, String val){
			if(nom.length()==0) return;
			
			String str=null;
			
			if(nombre==null){
				nombre=new Vector<String>();
				valor=new Vector<String>();
			}
			
			if(isChar(val, '"')!=-1) str=new StringTokenizer(val.trim()).nextToken("\""); else str=val;
			
			nombre.add(nom);
			valor.add(str);
		}

		//------------------ AGREGA UN ATRIBUTO NUEVO (NOMBRE=VALOR) ----------------
		public void agregar2(String nom){
			StringTokenizer t=new StringTokenizer(nom.trim());
			this.agregar(t.nextToken("="),t.nextToken("="));
		}
		
		//------------------ OBTIENE EL VALOR DE UN ATRIBUTO POR SU NOMBRE ----------------
		public String getValor(String val){
			for(int i=0;i<nombre.size();i++){
				if(esIgual(nombre.get(i).trim(), val)) return valor.get(i).trim();
			}
			return null;
		}
	}

	//--------------- CLASE PARA MANAGEJAR EL ARBOL DE CARGA DEL XML ---------------------
    public static class Arbol{
    	public String nombre=""; //------------ NOMBRE DEL ARBOL
    	private Atributos atributos=null;
		public String texto=""; //----------- TEXTO TOTAL DEL NODO
        Vector<Arbol> childs=null;
        
        //------------ OBTIENE LA CANTIDAD DE HIJOS DEL NODO ---------------
        public int getNumChilds(){
        	if(childs==null) return 0;
        	return childs.size();
        }
        
        //------------ OBTIENE UN HIJO POR NOMBRE ---------------
        public Arbol getChild(String nombre){
        	if(nombre==null || childs==null) return null;
        	
        	for(int i=0;i<childs.size();i++)		
        		if(esIgual(childs.get(i).nombre.trim(),nombre.trim())) return childs.get(i);
        	return null;
        }
        
        //------------ OBTIENE UNA LISTA DE HIJOS POR NOMBRE ---------------
        public List<Arbol> getChilds(String nombre){
        	ArrayList<Arbol> ret=new ArrayList<Arbol>();
        	
        	if(nombre==null || childs==null) return ret;
        	
        	for(int i=0;i<childs.size();i++)		
        		if(esIgual(childs.get(i).nombre.trim(),nombre.trim())) ret.add(childs.get(i));
        	
        	return ret;
        }
        
        //-------------- DEVUELVE EL VALOR DE UN ATRIBUTO POR SU NOMBRE ----------------
        public String getAtributo(String nombre){
        	if(atributos==null) return null;
        	return atributos.getValor(nombre);
        }
        
        //-------------- OBTIENE LA CANTIDAD DE ATRIBUTOS DE UN NODO ----------------
        public int getNumAtributos(){
        	if(atributos==null) return 0;
        	return atributos.nombre.size();
        }
        
        //---------------- AGREGA UN HIJO A UN ARBOL -------------------
        public void agregar(Arbol c2){
			if(c2==null) return;
        
			if(this.childs==null) this.childs=new Vector<Arbol>();
			this.childs.add(c2);
		}
    }
    
    //-------- CREA EL ARBOL EN BASE A UN VECTOR DE CADENAS EXTRAIDAS DE LA CARGA DEL XML ------
    private static Arbol getNode(Vector<String> archivo){
    	if(archivo.size()==0) return null;
    	Arbol ret=new Arbol();
    	ret.texto="";
    	
    	int nFin; 	// VARIABLE NECESARIA PARA CONTROLAR EL FIN DEL NODO (DENTRO DEL MISMO ARCHIVO)
    	int inicio; 		// ESTO SE NECESITA PARA CONTROLAR LOS ANIDAMIENTOS
		int numRepeticiones=0;
    	
    	
    	//--------- DESCOMPONE EL NODO DE INICIO A FIN ---------------------------------------
    	if(isChar(archivo.get(0).toString().trim(),' ')!=-1){ //------------ SI HAY ESPACIO ES PORQUE TIENE ATRIBUTOS-------------
    		// For "<item id=\"5\">", the name is item and the attribute text is id="5".
    		ret.nombre=archivo.get(0).toString().substring(1,isChar(archivo.get(0).toString().trim(),' ')).trim();
    		ret.atributos=new Atributos(archivo.get(0).toString().substring(isChar(archivo.get(0).toString().trim(),' '),archivo.get(0).length()-1).trim());
    		//------- SE INICIA EN LA POSICION 1 PORQUE EL TAG SE ESCRIBIO EN LA POSICION 0 -----------
    		if(archivo.get(0).charAt(archivo.get(0).length()-2)=='/') return ret;
    	}else{ //-------------- SI NO TENGO ESPACIO NO TENGO ATRIBUTOS------------
    		ret.nombre=archivo.get(0).toString().substring(1,archivo.get(0).length()-(archivo.get(0).endsWith("/>")?2:1));
    		//--------- SE INICIA EN LA POSICION 1 PORQUE EL TAG SE ESCRIBIO EN LA POSICION 0 -------------
    		if(archivo.get(0).charAt(archivo.get(0).length()-2)=='/') return ret;
    	}

    	for(numRepeticiones=1;numRepeticiones<archivo.size();numRepeticiones++){ //----------------- SE EMPIEZA A PARTIR DESDE 1 (LA P0 ES NOMBRE, ATRIBUTOS, SE INICIA PORQUE AHORA VOY A AGREGAR)
    		if(esIgual(archivo.get(numRepeticiones).trim(),"</"+ret.nombre+">")) return ret; //------------- SI TERMINO DE CARGAR EL TAG
    		else{
    			if(archivo.get(numRepeticiones).length()==0) ret.texto+=archivo.get(numRepeticiones);
    			else{
    				if(archivo.get(numRepeticiones).charAt(0)!='<') ret.texto+=archivo.get(numRepeticiones); //------------- SI TENGO TEXTO RELLENO
    				else{
    					if(archivo.get(numRepeticiones).charAt(1)=='!' || archivo.get(numRepeticiones).charAt(1)=='?') continue; //---------- SOY UN COMENTARIO Y ME SALTEO
    					else{
    						Vector<String> a;
    						a=new Vector<String>();
    						
    						if(archivo.get(numRepeticiones).charAt(archivo.get(numRepeticiones).length()-2)=='/'){ //-------- SOY UN TAG AUTOCLAUSURA
    							a.add(archivo.get(numRepeticiones).toString().trim());
    							ret.agregar(getNode(a));
    						}else{ 
								/*
								 * VOY A CARGAR TODO ADENTRO HASTA QUE ENCUENTRE EL NODO DE CIERRE DE ESTE
								 * */
								String t=new StringTokenizer(archivo.get(numRepeticiones).trim()).nextToken().trim(); 
								String r;
								// Builds the close tag from the first token of the opening tag.
								// Both "<item id=\"5\">" and "<item>" give "</item>".
								if(t.charAt(t.length()-1)!='>') r="</"+t.trim().substring(1)+">";
								else r="</"+t.trim().substring(1);

    							// When no close tag is found, everything up to the last token
    							// becomes the child.
    							nFin=archivo.size()-1;
    							
    							int prof=0;
    							for(inicio=numRepeticiones;inicio<archivo.size()-1;inicio++){ //----------- BUSCO EL FIN DE DONDE DECLARE EL TAG
    								if(esIgual(archivo.get(inicio).trim(),r)){
    									if(--prof>0) continue;
    									nFin=inicio; //------------ TENGO AHORA CARGADO O ANCLADO EL NODO -------------------------
    									break;
    								}
    								if(abreTag(archivo.get(inicio).trim(),r.substring(2,r.length()-1))) prof++;
    							}
    							
    							//--------- RECUPERO LO QUE ESTA ENTRE ESTAS DOS POSICIONES (DEJANDO A UN LADO EL PRIMERO Y AL OTRO) --------
    							//--------- PARA ENVIARLO AL ARBOL PARA SEGUIR GEMNERANDO LA ESTRUCTURA ------
    							for(inicio=numRepeticiones;inicio<nFin;inicio++) a.add(archivo.get(inicio).toString().trim());
    							a.add(archivo.get(nFin).toString().trim()); //------------- AGREGO EL ULTIMO PARA QUE LO PARSEE
    							
    							//----------- ENVIO A PARSEAR --------------------
    							ret.agregar(getNode(a));
    							//----------- LOS ELIMINO O LIMPIO --------------
    							a.clear();
    							// Resumes after the child's close tag.
    							numRepeticiones=nFin;
    						}
    					}
    				}
    			}
    		}	
    	}
    	// Reached only when the element's close tag never appears.
    	return null;
    }
    
    //----------- LEE UN ARCHIVO XML Y DEVUELVE EL ARBOL CON LA ESTRUCTURA DEL XML -------------------
    public static Arbol leeXML(String ruta){
    	//-------- CARGA LA TOTALIDAD DEL ARCHIVO -------------------
    	Vector<String> a=cargarXML(ruta);
    	if(a==null) return null;
    	//-------- CREA EL ARBOL EN EN ARBOL Y LO RETORNA --------------
    	return getNode(a);
	}
	
	//--------------- OBTIENE LOS NODOS HIJOS QUE COINCIDAN CON NAME ------------------
    public static Vector<Arbol> getNodesByName(Arbol a2,String name){
    	if(a2.childs==null) return null;
    	
    	Vector<Arbol> resultado=null;
    	int h;
    	
    	//--------- BUSCO LOS NODOS CON EL NOMBRE ENVIADO COMO VARIABLE ---------
    	for(int i=0;i<a2.childs.size();i++){
    		if(esIgual(a2.childs.get(i).nombre, name)){
    			if(resultado==null)	resultado=new Vector<Arbol>();
    			resultado.add(a2.childs.get(i));
    		}else{
    			//------------- SI NO ES IGUAL E INTENTO BUSCAR AL HIJO ------------
    			Vector<Arbol> res=getNodesByName(a2.childs.get(i),name);
    			//----------- SI TENGO COINCIDENCIAS ACA -----------------------
    			if(res!=null) for(h=0;h<res.size();h++){
    				if(resultado==null)	resultado=new Vector<Arbol>();
    				resultado.add(res.get(h));
    			}
    		}
    	}
    	//----------- TENGO QUE RETORNA RESULTADO. SI ES DISTINTO DE NULL ES POR QUE AQUI ADENTRO LLENE AL MENOS UNA COINCIDENCIA DE NOMBRE -------------
    	//----------- SI ES IGUAL A NULL ES POR QUE NO ENCONTRO NINGUN HIJO O PADRE COINCIDIDO. -----------
    	return resultado;
    }
}
