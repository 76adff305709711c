/*
 * Plays a property-trading board game for one player. It answers the engine's questions on buying,
 * auction bids, jail, accepting trades and making offers, and it plans each turn as a queue of
 * action codes. nextAction calls planMove, which rebuilds every player's cash, holdings and net
 * worth through actualizar and buildCandidates. planMove then plans cash raising in phase 1, or a
 * trade or building in phase 2. Trade searches temporarily reassign owners on the shared GameState
 * singleton, rerun actualizar with simulated cash, compare net worth, and then put owners and cash
 * back. The engine drains the queues through nextAction and the next* methods, and onTradeResponse
 * replans after each offer.
 */
package ixrabex.dalrenix.jugadores;

import board.ActionRegistry;
import board.BoardAction;
import board.Property;
import board.Station;
import board.Street;
import board.Utility;

import app.game.GameState;
import board.BoardSettings;
import app.game.Trade;

import strategy.Strategy;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Plans a whole turn into queues. ordenDeAcciones holds action codes. casasAConstruir, casasAVender, hipotecas
 * and deshipotecas hold the matching square ids, which nextHouseToBuild, nextHouseToSell,
 * nextMortgage and nextUnmortgage read back in the same order. Every code 4, 5, 6 or 7 is queued
 * together with exactly one id in its list; otherwise a later remove(0) on an empty list throws
 * IndexOutOfBoundsException.
 */
public class EstrategiaDalrenixMedia implements Strategy {

    /**
     * Set by planTrades from the head of the ranked candidates and cleared by onTradeResponse.
     * While it is non-null, planMove queues code 8 instead of planning building, and getTradeOffer
     * hands it to the engine.
     */
    private Trade trade;/** Usado para contener el trade que vamos a ofrecerle a otro juagdor**/

    /**
     * Ranked candidate offers left over after planTrades takes the best one. After a rejection,
     * onTradeResponse pops from the front, skipping receivers whose ofertasRestantes has reached
     * zero.
     */
    private List<Trade> tradesPosibles=new ArrayList<Trade>();;
    /**
     * Per-player trade state indexed by player id, fixed at six entries, so more than six players
     * would index past the end. ofertasRestantes is how many offers may still
     * go to a player in this planning round. esperaTrasRechazo is the back-off added to
     * turnoFinalizado after a rejection. insistirCooldownTrade is the first turn a new offer may
     * go to that player.
     */
    private int[] ofertasRestantes=new int[6];
    private int[] esperaTrasRechazo=new int[6];
    private int[] insistirCooldownTrade=new int[6];
    /**
     * Counts phase-0 calls to planMove and serves as the clock for insistirCooldownTrade. A player
     * may be approached again only once this counter reaches the stored turn.
     */
    private int turnoFinalizado=0;

    /** Todo lo que podemos hacer en este turno**/
    private List<Integer> ordenDeAcciones=new ArrayList<Integer>();
    /**
     * buildHouses fills casasAConstruir, sellFromGroup fills casasAVender, and mortgageAssets and
     * raiseCash fill hipotecas. planBuilding fills deshipotecas, and it is the only place where
     * these four lists are cleared.
     */
    private List<Integer> casasAConstruir=new ArrayList<Integer>();
    private List<Integer> casasAVender=new ArrayList<Integer>();
    private List<Integer> hipotecas=new ArrayList<Integer>();
    private List<Integer> deshipotecas=new ArrayList<Integer>();

    /** Propiedades y grupos de color de cada jugador**/
    private List<Integer> servicios[];
    private List<Integer> estaciones[];
    private List<Integer> calles[];
    /**
     * grupoColores[p] lists the groups for which getGroupOwner returned p. Planning code indexes
     * casasFaltantesGrupo, costeConstruccionDeCadaCasa and casasPropiedades by position in this
     * list.
     */
    private List<Integer> grupoColores[];
    /**
     * grupoSinCallesLibres[g] stays true only if no street of group g is unowned.
     * propietariosPorGrupo[g] lists each distinct owner of its streets once, which is how
     * planTrades finds groups shared by exactly two players.
     */
    private boolean grupoSinCallesLibres[];
    private List propietariosPorGrupo[];

    /** Datos sobre el estado de mi jugador visible**/
    private int jugadorVisible;
    /**
     * Parallel lists rebuilt by buildCandidates. PropiedadesId, alquilerPropiedades,
     * valorHipotecaPropiedades and hipotecadas share one index per owned square. casasFaltantesGrupo,
     * costeConstruccionDeCadaCasa and casasPropiedades share one index per complete group, in
     * grupoColores order.
     */
    private List<Integer> PropiedadesId;
    private List<Integer> alquilerPropiedades;
    private List<Integer> valorHipotecaPropiedades;
    private List<Boolean> hipotecadas;
    /**
     * Each pair holds an index into PropiedadesId and the rent-to-mortgage ratio, sorted highest
     * first. Mortgaging and trade offers walk it from the end, so the least rewarding squares go
     * first.
     */
    private List<Pair<Integer,Float>> prioridadPropiedades;
    private List<int[]> casasPropiedades;
    /**
     * casasFaltantesGrupo holds the target house count minus the houses built. For example, a
     * three-square group with a target of 3 per square and 4 built gives 5.
     */
    private List<Integer> casasFaltantesGrupo;
    private List<Integer> costeConstruccionDeCadaCasa;
    /**
     * Reloaded from the game only when actualizar runs with reloadCash true. The simulations edit
     * it in place and must put every amount back.
     */
    private int dineroJugadores[];
    /**
     * ingresoJugadores is cash plus the mortgage value of unmortgaged squares that can be
     * mortgaged without touching buildings or complete groups. gastoJugadores is cash plus the
     * value of houses, via getHouseValue, and the mortgage value of all unmortgaged squares. The
     * value of houses comes from getHouseValue.
     */
    private int ingresoJugadores[];
    private int gastoJugadores[];
    /**
     * patrimonioJugadores holds the net worth from evaluateProperty. Trade code compares it before
     * and after a simulated exchange.
     */
    private int patrimonioJugadores[];
    /**
     * reserva starts at 5000 and is raised to the largest getRent(i,12,true) among squares owned
     * by rivals. valorMaximoCompra is the highest price of any unowned property.
     */
    private int reserva;
    private int valorMaximoCompra;

    /**
     * Every player starts with no cooldown, a back-off of one turn and one offer allowed.
     * planTrades overwrites ofertasRestantes each time it runs.
     */
    public EstrategiaDalrenixMedia(){
        for(int i=0;i<6;i++){
            insistirCooldownTrade[i]=0;
            esperaTrasRechazo[i]=1;
            ofertasRestantes[i]=1;
        }


    }
    /**
     * Rebuilds every per-player view from the shared GameState. The simulations call setOwner on
     * that state before calling here, so the totals follow the hypothetical ownership. The first
     * call must pass reloadCash true, because with false dineroJugadores is reused as it stands.
     */
    private void actualizar(GameContext context, boolean reloadCash){

        // actualizar sets jugadorVisible itself. Every entry point that calls actualizar first
        // therefore works for the player in the current context.
        jugadorVisible=context.playerId;

        int cantidadDeJugadores = context.players.length;

        // With reloadCash false, the old dineroJugadores array is kept. Cash transfers the trade
        // simulations wrote into it therefore survive this rebuild and feed the net-worth figures.
        if(reloadCash){
            dineroJugadores=new int[cantidadDeJugadores];
        }
        // These arrays are replaced, not cleared, on every call. A caller that kept a reference to
        // an earlier patrimonioJugadores still sees the old figures.
        ingresoJugadores=new int[cantidadDeJugadores];
        gastoJugadores=new int[cantidadDeJugadores];
        patrimonioJugadores=new int[cantidadDeJugadores];
        servicios=new List[cantidadDeJugadores];
        estaciones=new List[cantidadDeJugadores];
        calles=new List[cantidadDeJugadores];
        grupoColores=new List[cantidadDeJugadores];
        valorMaximoCompra =0;
        for(int i=0;i<cantidadDeJugadores;i++) {
            if(reloadCash){
                dineroJugadores[i]=context.players[i].money();
            }
            // Both totals start from cash, and the loop below adds each square's contribution.
            ingresoJugadores[i]=dineroJugadores[i];
            gastoJugadores[i]=dineroJugadores[i];
            servicios[i]=new ArrayList<Integer>();
            estaciones[i]=new ArrayList<Integer>();
            calles[i]=new ArrayList<Integer>();
            grupoColores[i]=new ArrayList<Integer>();
        }

        // The board has eight colour groups here. Each group starts as fully owned, and finding
        // one unowned street clears the flag.
        grupoSinCallesLibres =new boolean[8];
        propietariosPorGrupo =new List[8];
        for(int i=0;i<8;i++) {
            grupoSinCallesLibres[i]=true;
            propietariosPorGrupo[i]=new ArrayList();//Lista de dueños de cada grupo de color
            if(GameState.getInstance().getGroupOwner(i)!=-1){
                grupoColores[GameState.getInstance().getGroupOwner(i)].add(i);//Grupos de color completos de cada jugador
            }

        }

        reserva=500*10;
        // Scans all 40 squares once. Each square feeds the purchase ceiling, the per-owner lists
        // and totals, and the rival rent ceiling.
        for(int i=0;i<40;i++) {
            int ownerId=GameState.getInstance().getOwner(i);
            BoardAction property=ActionRegistry.getInstance().getSquare(i);

            // Tracks the priciest property still for sale. planBuilding keeps at least this much
            // cash after unmortgaging.
            if(property instanceof Property&&ownerId==-1){
                Property unownedProperty=(Property)property;
                if(unownedProperty.getPrice()>valorMaximoCompra) valorMaximoCompra=(unownedProperty.getPrice());
            }


            if(property instanceof Street){
                int colorPropiedad=GameState.getInstance().getGroup(i);
                if(ownerId==-1){//Si la propiedad no tiene dueño
                    grupoSinCallesLibres[colorPropiedad]=false;
                }
                else{
                    // calles[p] gets every street owned by p. This includes mortgaged or built
                    // ones, because evaluateProperty prices all of them.
                    calles[ownerId].add(i);//Agrego una calle
                    // The contains check keeps each owner once. A two-entry list then means
                    // exactly two players share the group.
                    if(!propietariosPorGrupo[colorPropiedad].contains(ownerId)){
                        propietariosPorGrupo[colorPropiedad].add(ownerId);
                    }

                    /** Hay Casas**/
                    if(GameState.getInstance().getHouses(i)>0){

                        // Streets with houses add house count times getHouseValue plus their
                        // mortgage value to gastoJugadores only. ingresoJugadores never counts
                        // them, because mortgaging them first needs houses sold.
                        gastoJugadores[ownerId]+=(GameState.getInstance().getHouses(i)*((Street)property).getHouseValue());
                        gastoJugadores[ownerId]+=((Street)property).getMortgageValue();

                    }/** No hay casas y no está hipotecada**/
                    else if (!GameState.getInstance().isMortgaged(i)){
                        gastoJugadores[ownerId]+=(((Street)property).getMortgageValue());
                        // An unbuilt street in a complete group adds to gastoJugadores but not to
                        // ingresoJugadores. mortgageAssets likewise refuses to mortgage such
                        // streets.
                        if(!GameState.getInstance().isMonopoly(i,ownerId)){//Si el grupo no tiene edificios
                            ingresoJugadores[ownerId]+=(((Street)property).getMortgageValue());
                        }
                    }
                }
            }
            else if (ownerId!=-1&&property instanceof Station){
                estaciones[ownerId].add(i);//Agrego estación
                if(!GameState.getInstance().isMortgaged(i)){//Si no está hipotecada
                    gastoJugadores[ownerId]+=(((Station)property).getMortgageValue());
                    ingresoJugadores[ownerId]+=(((Station)property).getMortgageValue());
                }
            }
            else if (ownerId!=-1&&property instanceof Utility){
                servicios[ownerId].add(i);
                if(!GameState.getInstance().isMortgaged(i)){
                    gastoJugadores[ownerId]+=(((Utility)property).getMortgageValue());
                    ingresoJugadores[ownerId]+=(((Utility)property).getMortgageValue());
                }
            }
            // The reserve grows to the worst single rent a rival square could charge under
            // getRent(i,12,true). planBuilding then keeps that much cash when adding houses beyond
            // the targets.
            if(ownerId!=-1&&ownerId!=jugadorVisible&&GameState.getInstance().getRent(i,12,true)>reserva){
                reserva=GameState.getInstance().getRent(i,12,true);
            }
        }



        for(int i=0;i<cantidadDeJugadores;i++){
            // Cash is passed in as the starting value, so patrimonioJugadores is cash plus the
            // evaluated holdings.
            patrimonioJugadores[i]=evaluateProperty(i,dineroJugadores[i]);//Evaluo el patrimonio del jugador i
        }
    }
    // Reparte las casas de forma pareja, empezando por la propiedad con menos casas
    private void buildHouses(int cantidad, int casas[], List<Integer> propiedades){
        // This is a do-while, so one house is always added even if cantidad is zero. Both callers
        // pass only positive counts.
        do{
            // Scans from the last index down with a strict comparison, so ties go to the highest
            // index. For example, {2,1,1} with cantidad 2 gives {2,1,2} and then {2,2,2}.
            int indice=casas.length-1;
            for(int k=casas.length-2;k>=0;k--){
                if(casas[k]<casas[indice]){
                    indice=k;
                }
            }
            // casas is the group's array from casasPropiedades, updated in place. Later planning
            // in the same call sees the planned houses.
            casas[indice]++;
            cantidad--;
            casasAConstruir.add(propiedades.get(indice));
            ordenDeAcciones.add(4);
        }while(cantidad>0);
    }
    /**
     * Plans house sales and mortgages from complete groups until about amount is covered. Sales
     * come through sellFromGroup, and mortgages are queued as code 6.
     */
    private void raiseCash(int amount){
        // Without a complete group this plans nothing, even if amount is still positive.
        if(grupoColores[jugadorVisible].isEmpty()){//Si el jugadorVisible NO tiene colores
            return;
        }

        int valorHipotecableGrupo[]=new int[grupoColores[jugadorVisible].size()];
        int housesPerGroup[]=new int[grupoColores[jugadorVisible].size()];
        int housesTotalValue[]=new int[grupoColores[jugadorVisible].size()];
        int totalGroupValues[]=new int[grupoColores[jugadorVisible].size()];
        List<Pair<Integer,Integer>> gruposPorValorCasas=new ArrayList<Pair<Integer,Integer>>();

        for(int i=0;i<grupoColores[jugadorVisible].size();i++){
            int casasPorGrupo[]=casasPropiedades.get(i);
            housesPerGroup[i]=0;
            for(int j:casasPorGrupo){
                housesPerGroup[i]+=j;
            }

            // Selling houses is valued at half the build price. For example, 6 houses costing 100
            // each bring 300.
            housesTotalValue[i]=(housesPerGroup[i]*costeConstruccionDeCadaCasa.get(i)/2);

            valorHipotecableGrupo[i]=0;
            // Adds up the mortgage value of the group's squares that are still unmortgaged, by
            // matching square ids against PropiedadesId.
            for (int propertyId:GameState.getInstance().getGroupSquares(grupoColores[jugadorVisible].get(i))){
                for(int j=0;j<PropiedadesId.size();j++){
                    // hipotecadas is true for mortgaged squares, so this sums the mortgage
                    // values of squares not yet mortgaged.
                    if(propertyId==PropiedadesId.get(j)&&!hipotecadas.get(j)){
                        valorHipotecableGrupo[i]=valorHipotecableGrupo[i]+valorHipotecaPropiedades.get(j);
                    }
                }

            }

            totalGroupValues[i]=housesTotalValue[i]+valorHipotecableGrupo[i];

            gruposPorValorCasas.add(new Pair(i,housesTotalValue[i]));
        }

        /** sorted by >housesTotalValue**/
        Collections.sort(gruposPorValorCasas, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> o1, Pair<Integer, Integer> o2) {
                if (o1.second > o2.second) {//Decimos que el objeto O debe estar en la posición 0
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        for(int orden=gruposPorValorCasas.size()-1;orden>=0;orden--){
            int i=gruposPorValorCasas.get(orden).first;
            List<Integer> juegoPorGrupo;
            juegoPorGrupo=GameState.getInstance().getGroupSquares(grupoColores[jugadorVisible].get(i));
            int[] casasPorGrupo=casasPropiedades.get(i);
            int cuantasCasas=housesPerGroup[i];
            int valorCasas=costeConstruccionDeCadaCasa.get(i)*cuantasCasas/2;

            // When selling every house would bring more than needed, only enough houses are sold,
            // rounding up. For example, a cost of 200 and an amount of 250 gives 250/100=2 houses
            // worth 200, which is short, so 3 houses worth 300 are sold.
            if(valorCasas>amount){

                cuantasCasas=(amount/(costeConstruccionDeCadaCasa.get(i)/2));
                valorCasas=costeConstruccionDeCadaCasa.get(i)*cuantasCasas/2;

                if(valorCasas<amount){
                    cuantasCasas+=1;
                    valorCasas=costeConstruccionDeCadaCasa.get(i)*cuantasCasas/2;
                }
            }
            if(cuantasCasas>0){
                sellFromGroup(cuantasCasas,casasPorGrupo,juegoPorGrupo);
                // amount is reduced by the sale value, so the mortgaging step and later groups
                // only cover what is still missing.
                amount-=valorCasas;
            }
            if(amount<=0){
                return;
            }
            // Then mortgages the group's unmortgaged squares one at a time. Each is marked in
            // hipotecadas so that later planning skips it.
            for (int propertyId:juegoPorGrupo){
                for(int j=0;j<PropiedadesId.size();j++){
                    if(propertyId==PropiedadesId.get(j)&&!hipotecadas.get(j)){
                        hipotecas.add(PropiedadesId.get(j));
                        ordenDeAcciones.add(6);
                        hipotecadas.set(j,true);
                        amount-=valorHipotecaPropiedades.get(j);
                        if(amount<=0){
                            return;
                        }
                    }
                }
            }
        }
    }
    /**
     * plan true clears the action queue and rebuilds the state from the game. tradesChecked true
     * lets planTrades search for new offers, while replanning from onTradeResponse passes false
     * and relies on the trade already chosen.
     */
    private void planMove(GameContext context, int phase, boolean plan, boolean tradesChecked){

        if(plan){
            ordenDeAcciones.clear();
            actualizar(context,true);
            buildCandidates();
        }

        switch(phase){
            case 0:
                // Phase 0 only advances the turn counter, which ends trade cooldowns.
                turnoFinalizado++;
                break;
            case 1:
                // Phase 1 acts only when cash is negative, and it queues nothing otherwise.
                int efectivoJugadorVisible=dineroJugadores[jugadorVisible];
                if(efectivoJugadorVisible<0){
                    // A non-negative ingresoJugadores means mortgaging the freely mortgageable
                    // squares can cover the debt without selling houses.
                    if(ingresoJugadores[jugadorVisible]>=0){
                        mortgageAssets(-efectivoJugadorVisible);
                        break;
                    }
                    else{
                        // Otherwise it first looks for an emergency sale to a rival. A found offer
                        // is queued as code 8 and ends the planning.
                        if(tradesChecked){
                            planTrades(context,true);
                        }
                        if(trade!=null){
                            ordenDeAcciones.add(8);
                            break;
                        }
                        else{
                            // A positive gastoJugadores means selling everything can cover the
                            // debt. Free mortgages bring ingreso minus cash, and raiseCash sells
                            // and mortgages group assets for the rest. For example, cash -300 and
                            // ingreso -100 mortgage 200 and ask raiseCash for 100.
                            if(gastoJugadores[jugadorVisible]>0){

                                if(ingresoJugadores[jugadorVisible]!=dineroJugadores[jugadorVisible]){
                                    mortgageAssets(ingresoJugadores[jugadorVisible]-dineroJugadores[jugadorVisible]);
                                }

                                raiseCash(-ingresoJugadores[jugadorVisible]);
                            }
                            break;
                        }
                    }
                }
                break;
            case 2:
                // Phase 2 prefers a trade, and it plans building and unmortgaging only when no
                // offer was chosen.
                if(tradesChecked){
                    planTrades(context,false);
                }
                if(trade!=null){
                    ordenDeAcciones.add(8);
                }
                else{
                    planBuilding();
                }
                break;



        }
    }
    // Todos los subconjuntos de 1 a 4 propiedades
    private List buildSubsets(List propiedades){
        // Subsets come grouped by size, singles first. For n squares that gives n + C(n,2) +
        // C(n,3) + C(n,4) lists, for example 5+10+10+5=30 when n is 5.
        List subsets=new ArrayList();
        for(Integer propiedad:(List<Integer>)propiedades){
            List subset=new ArrayList();
            subset.add(propiedad);
            subsets.add(subset);
        }
        if(propiedades.size()>=2){
            for(int i=0;i<propiedades.size();i++){
                for(int j=i+1;j<propiedades.size();j++){
                    List subset=new ArrayList();
                    subset.add((Integer)propiedades.get(i));
                    subset.add((Integer)propiedades.get(j));
                    subsets.add(subset);
                }
            }
        }
        if(propiedades.size()>=3){
            for(int i=0;i<propiedades.size();i++){
                for(int j=i+1;j<propiedades.size();j++){
                    for(int k=j+1;k<propiedades.size();k++){
                        List subset=new ArrayList();
                        subset.add((Integer)propiedades.get(i));
                        subset.add((Integer)propiedades.get(j));
                        subset.add((Integer)propiedades.get(k));
                        subsets.add(subset);
                    }
                }
            }
        }
        if(propiedades.size()>=4){
            for(int i=0;i<propiedades.size();i++){
                for(int j=i+1;j<propiedades.size();j++){
                    for(int k=j+1;k<propiedades.size();k++){
                        for(int l=k+1;l<propiedades.size();l++){
                            List subset=new ArrayList();
                            subset.add((Integer)propiedades.get(i));
                            subset.add((Integer)propiedades.get(j));
                            subset.add((Integer)propiedades.get(k));
                            subset.add((Integer)propiedades.get(l));
                            subsets.add(subset);
                        }
                    }
                }
            }
        }
        return subsets;
    }
    // Ofrece subconjuntos de mis propiedades a cambio de dinero
    private List findTrades(GameContext context, List propertySubsets, int cantidad, boolean desesperado){
        List trades=new ArrayList();
        float factor;
        // A desperate seller asks for 70 percent of the buyer's net-worth gain instead of 85.
        if(desesperado){
            factor=0.7F;
        }
        else{
            factor=0.85F;
        }
        int patrimonioInicial=patrimonioJugadores[jugadorVisible];
        for(int jugador=0;jugador<dineroJugadores.length;jugador++){
            // A rival qualifies if it has at least the needed cash and is past its cooldown. When
            // desperate, the cooldown is ignored.
            if(jugador!=jugadorVisible&&dineroJugadores[jugador]>=cantidad&&(insistirCooldownTrade[jugador]<=turnoFinalizado||desesperado)){
                int gruposAntes=grupoColores[jugador].size();
                int patrimonioOtroAntes=patrimonioJugadores[jugador];
                for(List subset:(List<List>)propertySubsets){
                    int valorPropiedades=0;
                    int valorHipotecas=0;
                    for(Integer propertyId:(List<Integer>)subset){
                        // The subset is reassigned before actualizar runs, so the rival's net
                        // worth includes it. The owners are put back to us after each subset.
                        GameState.getInstance().setOwner(propertyId,jugador);
                        Property property=(Property)ActionRegistry.getInstance().getSquare(propertyId);
                        valorPropiedades+=property.getPrice();
                        if(GameState.getInstance().isMortgaged(propertyId)){
                            valorHipotecas+=property.getMortgageValue();
                        }
                    }
                    // The asking price is four times the list price, less the mortgage value of
                    // mortgaged squares, rounded down to hundreds. For example, squares priced 120
                    // and 80, none mortgaged, give 800.
                    int precio=(valorPropiedades*4-valorHipotecas)/100*100;
                    actualizar(context,false);
                    int patrimonioFinal=patrimonioJugadores[jugadorVisible];
                    // The buyer's gain is scaled by the factor and rounded down to hundreds, then
                    // caps the price. For example, a gain of 1000 at 0.85 gives 850, which becomes
                    // 800.
                    int ganancia=(int)((patrimonioJugadores[jugador]-patrimonioOtroAntes)*factor)/100*100;
                    if(ganancia<=precio){
                        precio=ganancia;
                    }
                    // Unless desperate, a subset is dropped if it would raise the rival's
                    // complete-group count. The price must also cover the need and fit within the
                    // rival's cash.
                    if((desesperado||gruposAntes==grupoColores[jugador].size())&&precio>=cantidad&&dineroJugadores[jugador]>=precio){
                        Trade nuevoTrade=new Trade(jugadorVisible,jugador);
                        nuevoTrade.setOfferedProperties(subset);
                        nuevoTrade.setRequestedMoney(precio);
                        nuevoTrade.setProposer(jugadorVisible);
                        // The ratio is price received per unit of our own net worth lost, or 0
                        // when our net worth is unchanged. planTrades ranks offers by it, highest
                        // first.
                        float ratio=patrimonioInicial!=patrimonioFinal?precio/((float)patrimonioInicial-patrimonioFinal):0.0F;
                        trades.add(new Pair(nuevoTrade,Float.valueOf(ratio)));
                    }
                    for(Integer propertyId:(List<Integer>)subset){
                        GameState.getInstance().setOwner(propertyId,jugadorVisible);
                    }
                }
            }
        }
        // Reloads real cash and rebuilds all totals from the restored ownership, so later planning
        // sees the true state.
        actualizar(context,true);
        return trades;
    }
    // Intercambia subconjuntos de mis propiedades por propiedades de otro jugador, compensando con dinero
    private List buildSwaps(GameContext context, List mySubsets, List theirProperties, int otroJugador){
        List trades=new ArrayList();
        if(insistirCooldownTrade[otroJugador]<=turnoFinalizado){
            int patrimonioPropio=patrimonioJugadores[jugadorVisible];
            int patrimonioOtro=patrimonioJugadores[otroJugador];
            int valorRecibido=0;
            for(Integer propertyId:(List<Integer>)theirProperties){
                Property property=(Property)ActionRegistry.getInstance().getSquare(propertyId);
                // Each square is valued at its mortgage value if mortgaged, otherwise at its
                // price. The same rule values our side below.
                valorRecibido+=GameState.getInstance().isMortgaged(propertyId)?property.getMortgageValue():property.getPrice();
            }
            for(List subset:(List<List>)mySubsets){
                int valorEntregado=0;
                for(Integer propertyId:(List<Integer>)subset){
                    Property property=(Property)ActionRegistry.getInstance().getSquare(propertyId);
                    valorEntregado+=GameState.getInstance().isMortgaged(propertyId)?property.getMortgageValue():property.getPrice();
                }
                int diferencia=valorRecibido-valorEntregado;
                for(Integer propertyId:(List<Integer>)subset){
                    GameState.getInstance().setOwner(propertyId,otroJugador);
                }
                for(Integer propertyId:(List<Integer>)theirProperties){
                    GameState.getInstance().setOwner(propertyId,jugadorVisible);
                }
                // dinero is what we pay the rival, truncated toward zero to hundreds. A negative
                // value means the rival pays us.
                int dinero=diferencia/100*100;
                dineroJugadores[jugadorVisible]-=dinero;
                dineroJugadores[otroJugador]+=dinero;
                // If the payment would leave a side with negative cash, the transfer shrinks until
                // that side holds less than 100. For example, our cash at -250 gives an adjustment
                // of 100-(-200)=300, which leaves 50.
                if(dineroJugadores[jugadorVisible]<0){
                    int ajuste=100-dineroJugadores[jugadorVisible]/100*100;
                    dinero-=ajuste;
                    dineroJugadores[otroJugador]-=ajuste;
                    dineroJugadores[jugadorVisible]+=ajuste;
                }
                else if(dineroJugadores[otroJugador]<0){
                    int ajuste=100-dineroJugadores[otroJugador]/100*100;
                    dinero+=ajuste;
                    dineroJugadores[otroJugador]+=ajuste;
                    dineroJugadores[jugadorVisible]-=ajuste;
                }
                actualizar(context,false);
                int gananciaPropia=patrimonioJugadores[jugadorVisible]-patrimonioPropio;
                int gananciaOtro=patrimonioJugadores[otroJugador]-patrimonioOtro;
                // margen is 20, 30, 40 or 50 percent of the average gain.
                int margen=(new Random().nextInt(4)+2)*10;
                int equidad=(gananciaPropia+gananciaOtro)/2;
                int tolerancia=equidad*margen/100;
                // Outside the band, we pay the rival the full difference of gains, rounded to
                // hundreds, and then recompute. For example, gains of 1000 and 200 give equidad
                // 600 and a band of ±120 at 20 percent, so 800 moves to the rival.
                if(gananciaPropia<equidad-tolerancia||gananciaPropia>equidad+tolerancia){
                    int compensacion=(gananciaPropia-gananciaOtro)/100*100;
                    dineroJugadores[jugadorVisible]-=compensacion;
                    dineroJugadores[otroJugador]+=compensacion;
                    dinero+=compensacion;
                    if(dineroJugadores[jugadorVisible]<0){
                        int ajuste=100-dineroJugadores[jugadorVisible]/100*100;
                        dinero-=ajuste;
                        dineroJugadores[otroJugador]-=ajuste;
                        dineroJugadores[jugadorVisible]+=ajuste;
                    }
                    else if(dineroJugadores[otroJugador]<0){
                        int ajuste=100-dineroJugadores[otroJugador]/100*100;
                        dinero+=ajuste;
                        dineroJugadores[otroJugador]+=ajuste;
                        dineroJugadores[jugadorVisible]-=ajuste;
                    }
                    actualizar(context,false);
                    gananciaPropia=patrimonioJugadores[jugadorVisible]-patrimonioPropio;
                    gananciaOtro=patrimonioJugadores[otroJugador]-patrimonioOtro;
                    equidad=(gananciaPropia+gananciaOtro)/2;
                    tolerancia=margen*equidad/100;
                }
                // ventaja sums our net worth minus each player's, including ourselves, which adds
                // zero. planTrades ranks swap offers by it.
                int ventaja=0;
                for(int k=0;k<dineroJugadores.length;k++){
                    ventaja+=patrimonioJugadores[jugadorVisible]-patrimonioJugadores[k];
                }
                // Ownership and both cash entries are put back before deciding. Each of our cash
                // changes was mirrored in dinero, so adding it back restores the pre-trade amount.
                for(Integer propertyId:(List<Integer>)subset){
                    GameState.getInstance().setOwner(propertyId,jugadorVisible);
                }
                for(Integer propertyId:(List<Integer>)theirProperties){
                    GameState.getInstance().setOwner(propertyId,otroJugador);
                }
                dineroJugadores[jugadorVisible]+=dinero;
                dineroJugadores[otroJugador]-=dinero;
                // An offer is kept only if our gain ends inside the band and both sides gain
                // something.
                if(gananciaPropia>=equidad-tolerancia&&gananciaPropia<=equidad+tolerancia&&gananciaPropia>0&&gananciaOtro>0){
                    Trade nuevoTrade=new Trade(jugadorVisible,otroJugador);
                    nuevoTrade.setOfferedProperties(subset);
                    nuevoTrade.setRequestedProperties(theirProperties);
                    int dineroRedondeado=dinero/100*100;
                    // A positive amount is offered by us, while a zero or negative amount is
                    // requested from the rival, so a zero still sets a requested amount.
                    if(dineroRedondeado>0){
                        nuevoTrade.setOfferedMoney(dineroRedondeado);
                    }
                    else{
                        nuevoTrade.setRequestedMoney(-dineroRedondeado);
                    }
                    nuevoTrade.setProposer(jugadorVisible);
                    trades.add(new Pair(nuevoTrade,Integer.valueOf(ventaja)));
                }
            }
        }
        actualizar(context,true);
        return trades;
    }
    // Intercambio de grupos compartidos con otro jugador para que cada uno complete uno
    private List buildPairSwaps(GameContext context, List gruposPares, List otrosJugadores){
        List trades=new ArrayList();
        int patrimonioPropio=patrimonioJugadores[jugadorVisible];
        // Each simulated trade replaces patrimonioJugadores, so every pair reads the real values.
        int[] patrimonioReal=patrimonioJugadores;
        for(int par=0;par<gruposPares.size();par++){
            int otroJugador=(Integer)otrosJugadores.get(par);
            int primerGrupo=(Integer)((Pair)gruposPares.get(par)).first;
            int segundoGrupo=(Integer)((Pair)gruposPares.get(par)).second;
            if(insistirCooldownTrade[otroJugador]<=turnoFinalizado){
                int patrimonioOtro=patrimonioReal[otroJugador];
                // Option 0 gives our squares in the second group for theirs in the first, so we
                // complete the first group. Option 1 is the reverse.
                Trade nuevosTrades[]={new Trade(jugadorVisible,otroJugador),new Trade(jugadorVisible,otroJugador)};
                int dinero[]={0,0};
                List entregadas[]={new ArrayList(),new ArrayList()};
                List recibidas[]={new ArrayList(),new ArrayList()};
                // dinero[opcion] starts as the value received minus the value given, with
                // mortgaged squares at their mortgage value. It is our payment before balancing.
                for(Integer propertyId:GameState.getInstance().getGroupSquares(primerGrupo)){
                    if(GameState.getInstance().getOwner(propertyId)==jugadorVisible){
                        entregadas[1].add(propertyId);
                        Street street=(Street)ActionRegistry.getInstance().getSquare(propertyId);
                        if(GameState.getInstance().isMortgaged(propertyId)){
                            dinero[1]-=street.getMortgageValue();
                        }
                        else{
                            dinero[1]-=street.getPrice();
                        }
                    }
                    else{
                        recibidas[0].add(propertyId);
                        Street street=(Street)ActionRegistry.getInstance().getSquare(propertyId);
                        if(GameState.getInstance().isMortgaged(propertyId)){
                            dinero[0]+=street.getMortgageValue();
                        }
                        else{
                            dinero[0]+=street.getPrice();
                        }
                    }
                }
                for(Integer propertyId:GameState.getInstance().getGroupSquares(segundoGrupo)){
                    if(GameState.getInstance().getOwner(propertyId)==jugadorVisible){
                        entregadas[0].add(propertyId);
                        Street street=(Street)ActionRegistry.getInstance().getSquare(propertyId);
                        if(GameState.getInstance().isMortgaged(propertyId)){
                            dinero[0]-=street.getMortgageValue();
                        }
                        else{
                            dinero[0]-=street.getPrice();
                        }
                    }
                    else{
                        recibidas[1].add(propertyId);
                        Street street=(Street)ActionRegistry.getInstance().getSquare(propertyId);
                        if(GameState.getInstance().isMortgaged(propertyId)){
                            dinero[1]+=street.getMortgageValue();
                        }
                        else{
                            dinero[1]+=street.getPrice();
                        }
                    }
                }
                for(int opcion=0;opcion<2;opcion++){
                    for(Iterator iterator=entregadas[opcion].iterator();iterator.hasNext();){
                        int propertyId=(Integer)iterator.next();
                        GameState.getInstance().setOwner(propertyId,otroJugador);
                    }
                    for(Iterator iterator=recibidas[opcion].iterator();iterator.hasNext();){
                        int propertyId=(Integer)iterator.next();
                        GameState.getInstance().setOwner(propertyId,jugadorVisible);
                    }
                    // The same cash clamping as in buildSwaps keeps both simulated balances
                    // non-negative.
                    dinero[opcion]=dinero[opcion]/100*100;
                    dineroJugadores[jugadorVisible]-=dinero[opcion];
                    dineroJugadores[otroJugador]+=dinero[opcion];
                    if(dineroJugadores[jugadorVisible]<0){
                        int ajuste=100-dineroJugadores[jugadorVisible]/100*100;
                        dinero[opcion]-=ajuste;
                        dineroJugadores[otroJugador]-=ajuste;
                        dineroJugadores[jugadorVisible]+=ajuste;
                    }
                    else if(dineroJugadores[otroJugador]<0){
                        int ajuste=100-dineroJugadores[otroJugador]/100*100;
                        dinero[opcion]+=ajuste;
                        dineroJugadores[otroJugador]+=ajuste;
                        dineroJugadores[jugadorVisible]-=ajuste;
                    }
                    actualizar(context,false);
                    int gananciaPropia=patrimonioJugadores[jugadorVisible]-patrimonioPropio;
                    int gananciaOtro=patrimonioJugadores[otroJugador]-patrimonioOtro;
                    // The band here is wider than in buildSwaps, at 40 to 70 percent.
                    int margen=(new Random().nextInt(4)+4)*10;
                    int equidad=(gananciaPropia+gananciaOtro)/2;
                    int tolerancia=equidad*margen/100;
                    if(gananciaPropia<equidad-tolerancia||gananciaPropia>equidad+tolerancia){
                        // Only half the gap in gains is moved. For example, gains of 900 and 100
                        // move 400 to the rival.
                        int compensacion=(gananciaPropia-gananciaOtro)/2/100*100;
                        dineroJugadores[jugadorVisible]-=compensacion;
                        dineroJugadores[otroJugador]+=compensacion;
                        dinero[opcion]+=compensacion;
                        if(dineroJugadores[jugadorVisible]<0){
                            int ajuste=100-dineroJugadores[jugadorVisible]/100*100;
                            dinero[opcion]-=ajuste;
                            dineroJugadores[otroJugador]-=ajuste;
                            dineroJugadores[jugadorVisible]+=ajuste;
                        }
                        else if(dineroJugadores[otroJugador]<0){
                            int ajuste=100-dineroJugadores[otroJugador]/100*100;
                            dinero[opcion]+=ajuste;
                            dineroJugadores[otroJugador]+=ajuste;
                            dineroJugadores[jugadorVisible]-=ajuste;
                        }
                        actualizar(context,false);
                        gananciaPropia=patrimonioJugadores[jugadorVisible]-patrimonioPropio;
                        gananciaOtro=patrimonioJugadores[otroJugador]-patrimonioOtro;
                        equidad=(gananciaPropia+gananciaOtro)/2;
                        tolerancia=margen*equidad/100;
                    }
                    int ventaja=0;
                    for(int k=0;k<dineroJugadores.length;k++){
                        ventaja+=patrimonioJugadores[jugadorVisible]-patrimonioJugadores[k];
                    }
                    // Owners and cash are restored per option, so option 1 starts from the real
                    // board.
                    for(Iterator iterator=entregadas[opcion].iterator();iterator.hasNext();){
                        int propertyId=(Integer)iterator.next();
                        GameState.getInstance().setOwner(propertyId,jugadorVisible);
                    }
                    for(Iterator iterator=recibidas[opcion].iterator();iterator.hasNext();){
                        int propertyId=(Integer)iterator.next();
                        GameState.getInstance().setOwner(propertyId,otroJugador);
                    }
                    dineroJugadores[jugadorVisible]+=dinero[opcion];
                    dineroJugadores[otroJugador]-=dinero[opcion];
                    if(gananciaPropia>=equidad-tolerancia&&gananciaPropia<=equidad+tolerancia&&gananciaPropia>0&&gananciaOtro>0){
                        nuevosTrades[opcion].setOfferedProperties(entregadas[opcion]);
                        nuevosTrades[opcion].setRequestedProperties(recibidas[opcion]);
                        dinero[opcion]=dinero[opcion]/100*100;
                        if(dinero[opcion]>0){
                            nuevosTrades[opcion].setOfferedMoney(dinero[opcion]);
                        }
                        else{
                            nuevosTrades[opcion].setRequestedMoney(-dinero[opcion]);
                        }
                        nuevosTrades[opcion].setProposer(jugadorVisible);
                        trades.add(new Pair(nuevosTrades[opcion],Integer.valueOf(ventaja)));
                    }
                }
            }
        }
        actualizar(context,true);
        return trades;
    }
    /**
     * Net worth estimate. It starts from the passed cash, adds each owned square's price, and
     * subtracts the mortgage value for mortgaged ones. It then adds bonuses for near and complete
     * sets.
     */
    private int evaluateProperty(int playerId, int evaluated){
        List<Integer> juegoPorJugador=new ArrayList<Integer>();
        juegoPorJugador.addAll(servicios[playerId]);
        juegoPorJugador.addAll(estaciones[playerId]);
        juegoPorJugador.addAll(calles[playerId]);
        for(int propertyId:juegoPorJugador){
            Property property=(Property)ActionRegistry.getInstance().getSquare(propertyId);
            evaluated+=property.getPrice();
            if(GameState.getInstance().isMortgaged(propertyId)){
                evaluated-=property.getMortgageValue();
            }
            // A street one square short of its group earns 15 percent of its price in a two-square
            // group, otherwise 10 percent. Each owned street in such a group earns the bonus.
            if(property instanceof Street&&!GameState.getInstance().isMonopoly(propertyId,playerId)){
                int groupId=GameState.getInstance().getGroup(propertyId);
                if(GameState.getInstance().getGroupSquares(groupId).size()-1==GameState.getInstance().getOwnedInGroup(groupId,playerId).size()){
                    if(GameState.getInstance().getGroupSquares(groupId).size()==2){
                        evaluated=evaluated+(property.getPrice()*15)/100;
                    }
                    else{
                        evaluated+=(property.getPrice()/10);
                    }
                }
            }
        }
        // Owning both utilities adds one more utility price.
        if(servicios[playerId].size()==2){
            evaluated+=((Property)ActionRegistry.getInstance().getSquare(servicios[playerId].get(0))).getPrice();
        }
        // Station bonuses use the first station's price. Two stations add half, three add double,
        // four add five times; for example, three stations priced 200 add 400.
        if(estaciones[playerId].size()>1){
            Property station = (Property)ActionRegistry.getInstance().getSquare(estaciones[playerId].get(0));
            if(estaciones[playerId].size()==2){
                evaluated+=(station.getPrice()/2);
            }
            else if(estaciones[playerId].size()==3){
                evaluated+=station.getPrice()*2;
            }
            else if(estaciones[playerId].size()==4){
                evaluated+=station.getPrice()*5;
            }
        }

        for(int groupId:grupoColores[playerId]){
            List<Integer> propertiesFromGroupId=GameState.getInstance().getGroupSquares(groupId);
            Street street = (Street) ActionRegistry.getInstance().getSquare(propertiesFromGroupId.get(0));
            // Each complete group adds four times its first street's price, plus the group's house
            // count times getHouseValue.
            evaluated=evaluated+street.getPrice()*4+GameState.getInstance().getGroupHouses(propertiesFromGroupId.get(0))*street.getHouseValue();
        }
        return evaluated;
    }
    /**
     * Walks from the lowest rent ratio upward, queuing code 6 for unmortgaged squares outside
     * complete groups, until the mortgage total reaches amount. It can end short when no squares
     * remain.
     */
    private void mortgageAssets(int amount){
        int total=0;
        for(int i=prioridadPropiedades.size()-1;i>=0;i--){
            int index=prioridadPropiedades.get(i).first;
            if(!hipotecadas.get(index)&&!GameState.getInstance().isMonopoly(PropiedadesId.get(index), jugadorVisible)){
                hipotecas.add(PropiedadesId.get(index));
                ordenDeAcciones.add(6);
                total=total+valorHipotecaPropiedades.get(index);
                // Marking the square stops later planning in this pass from choosing it again.
                hipotecadas.set(index,true);
                if(total>=amount){
                    return;
                }
            }
        }
    }

    /**
     * Fills the parallel lists for the visible player's squares: utilities, then stations, then
     * streets. valorHipotecaPropiedades holds mortgage values. hipotecadas holds isMortgaged, so true
     * means already mortgaged.
     */
    private void buildCandidates(){

        PropiedadesId=new ArrayList<Integer>();
        alquilerPropiedades=new ArrayList<Integer>();
        casasPropiedades=new ArrayList<int[]>();
        valorHipotecaPropiedades=new ArrayList<Integer>();
        hipotecadas=new ArrayList<Boolean>();
        prioridadPropiedades=new ArrayList<Pair<Integer,Float>>();
        casasFaltantesGrupo=new ArrayList<Integer>();
        costeConstruccionDeCadaCasa=new ArrayList<Integer>();

        PropiedadesId.addAll(servicios[jugadorVisible]);
        PropiedadesId.addAll(estaciones[jugadorVisible]);
        PropiedadesId.addAll(calles[jugadorVisible]);

        int i=0;
        for(Iterator<Integer> iterator=PropiedadesId.iterator();iterator.hasNext();i++){
            int propertyId=iterator.next();
            // Rent is read with getRent(propertyId,7,false). It is only used for ranking, through
            // the ratio below.
            int rent=GameState.getInstance().getRent(propertyId, 7, false);
            int mortgageValue=((Property) ActionRegistry.getInstance().getSquare(propertyId)).getMortgageValue();
            boolean mortgaged=GameState.getInstance().isMortgaged(propertyId);
            alquilerPropiedades.add(Integer.valueOf(rent));
            valorHipotecaPropiedades.add(Integer.valueOf(mortgageValue));
            hipotecadas.add(Boolean.valueOf(mortgaged));
            // i is the square's position in PropiedadesId. Later code uses the pair's first value
            // to reach the parallel lists after sorting.
            prioridadPropiedades.add(new Pair(Integer.valueOf(i),(Float.valueOf((float)rent/mortgageValue))));//Prioridad: alquiler/precio
        }

        /**
         * Ordenamos las propiedades por alquiler/precio, de mayor a menor.
         */
        Collections.sort(prioridadPropiedades, new Comparator<Pair<Integer, Float>>() {
            @Override
            public int compare(Pair<Integer, Float> o1, Pair<Integer, Float> o2) {
                if (o1.second > o2.second) {//Decimos que el objeto O debe estar en la posición 0
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        for(Iterator<Integer> iterator=grupoColores[jugadorVisible].iterator();iterator.hasNext();){
            int groupId=iterator.next();
            List<Integer> propertiesFromGroupId=GameState.getInstance().getGroupSquares(groupId);

            // Group 1 targets four houses per square, and every other group targets three. For
            // example, a three-square group normally targets 9.
            int targetHouses=groupId==1?propertiesFromGroupId.size()*4:propertiesFromGroupId.size()*3;
            // getGroupHouses is read for the group's first square and taken as the house count of
            // the whole group.
            int builtHouses=GameState.getInstance().getGroupHouses(propertiesFromGroupId.get(0));
            casasFaltantesGrupo.add(targetHouses-builtHouses);
            Street property=(Street) ActionRegistry.getInstance().getSquare(propertiesFromGroupId.get(0));
            costeConstruccionDeCadaCasa.add(property.getHousePrice());

            int houses[]=new int[propertiesFromGroupId.size()];
            for (int j=0;j<propertiesFromGroupId.size();j++){
                houses[j]=GameState.getInstance().getHouses(propertiesFromGroupId.get(j));
            }
            casasPropiedades.add(houses);

        }
    }
    /**
     * Plans building and unmortgaging for phase 2. Without complete groups it only unmortgages,
     * keeping valorMaximoCompra plus the cost in cash. With groups, it builds toward
     * casasFaltantesGrupo while keeping 4000 back. Only when every target is met does it
     * unmortgage, then build up to five per square with cash above reserva.
     */
    private void planBuilding(){

        casasAConstruir.clear();
        casasAVender.clear();
        hipotecas.clear();
        deshipotecas.clear();

        // Running total of cash already committed this plan. Each check subtracts it from current
        // cash.
        int spentOnUnmortgages=0;

        if(grupoColores[jugadorVisible].isEmpty()){
            for(Pair<Integer,Float> sortedProperty:prioridadPropiedades){
                int propertyIndex=sortedProperty.first;
                if(hipotecadas.get(propertyIndex)){
                    // Unmortgaging costs the mortgage value plus 10 percent, rounded down. For
                    // example, 100 costs 110.
                    int unmortgageCost=valorHipotecaPropiedades.get(propertyIndex)+valorHipotecaPropiedades.get(propertyIndex)/10;
                    // Squares are taken in rent-ratio order, and each must leave enough cash to
                    // buy the priciest unowned property.
                    if((dineroJugadores[jugadorVisible]-spentOnUnmortgages)>=valorMaximoCompra+unmortgageCost){
                        deshipotecas.add(PropiedadesId.get(propertyIndex));
                        ordenDeAcciones.add(7);
                        spentOnUnmortgages+=unmortgageCost;
                        hipotecadas.set(propertyIndex,false);
                    }
                }
            }
        }
        else{

            int casasPendientes=0;
            int spentOnGroupExpansion=0;

            for(int i=0;i<grupoColores[jugadorVisible].size();i++){
                if(casasFaltantesGrupo.get(i)>0){
                    casasPendientes+=casasFaltantesGrupo.get(i);

                    List<Integer> properties=GameState.getInstance().getGroupSquares(grupoColores[jugadorVisible].get(i));
                    for(Iterator iterator=properties.iterator();iterator.hasNext();){
                        int propertyId=(Integer)iterator.next();
                        int k=0;
                        while(k<PropiedadesId.size()){
                            // Mortgaged squares in a group still short of its target are
                            // unmortgaged whenever cash covers the cost, with no reserve kept.
                            if(propertyId==PropiedadesId.get(k)&&hipotecadas.get(k)){
                                int unmortgageCost=valorHipotecaPropiedades.get(k)+valorHipotecaPropiedades.get(k)/10;
                                if(dineroJugadores[jugadorVisible]-spentOnGroupExpansion>=unmortgageCost){
                                    deshipotecas.add(PropiedadesId.get(k));
                                    ordenDeAcciones.add(7);
                                    spentOnGroupExpansion+=unmortgageCost;
                                    hipotecadas.set(k,false);
                                }
                            }
                            k++;
                        }
                    }

                    int nuevasCasas=casasFaltantesGrupo.get(i);
                    int costeNuevasCasas=costeConstruccionDeCadaCasa.get(i)*nuevasCasas;
                    // The house count shrinks to what cash above 4000 buys. For example, cash
                    // 5000, house cost 200 and 9 missing give 1800 > 1000, so 5 houses.
                    if(costeNuevasCasas>dineroJugadores[jugadorVisible]-spentOnGroupExpansion-4000){

                        nuevasCasas=(dineroJugadores[jugadorVisible]-spentOnGroupExpansion-4000)/costeConstruccionDeCadaCasa.get(i);
                    }
                    if(nuevasCasas<0){
                        nuevasCasas=0;
                    }
                    // If still short, one more house is funded by mortgaging. This happens only
                    // when the freely mortgageable value covers one house.
                    if(nuevasCasas<casasFaltantesGrupo.get(i)&&ingresoJugadores[jugadorVisible]-dineroJugadores[jugadorVisible]>=costeConstruccionDeCadaCasa.get(i)){
                        mortgageAssets(costeConstruccionDeCadaCasa.get(i));
                        nuevasCasas=nuevasCasas+1;
                    }
                    costeNuevasCasas=costeConstruccionDeCadaCasa.get(i)*nuevasCasas;
                    if(nuevasCasas>0){
                        // The houses are spread evenly and the group's array is updated. Leftover
                        // pending count blocks the later steps.
                        buildHouses(nuevasCasas,casasPropiedades.get(i),properties);
                        spentOnGroupExpansion+=costeNuevasCasas;
                        casasPendientes=casasPendientes-nuevasCasas;
                    }
                }
            }
            // casasPendientes reaches 0 only when every positive target was fully planned.
            if(casasPendientes==0){
                // The second unmortgage pass follows priority order and keeps valorMaximoCompra in
                // hand.
                for(Iterator iterator=prioridadPropiedades.iterator();iterator.hasNext();){
                    int k=(Integer)((Pair)iterator.next()).first;
                    if(hipotecadas.get(k)){
                        int unmortgageCost=valorHipotecaPropiedades.get(k)+valorHipotecaPropiedades.get(k)/10;
                        if(dineroJugadores[jugadorVisible]-spentOnGroupExpansion>=valorMaximoCompra+unmortgageCost){
                            deshipotecas.add(PropiedadesId.get(k));
                            ordenDeAcciones.add(7);
                            spentOnGroupExpansion+=unmortgageCost;
                        }
                    }
                }
            }
            // Houses beyond the targets, up to five per square, are bought only with cash above
            // reserva.
            if(casasPendientes==0&&dineroJugadores[jugadorVisible]-spentOnGroupExpansion>reserva){
                for(int m=0;m<grupoColores[jugadorVisible].size();m++){
                    int housesPerGroup[]=casasPropiedades.get(m);
                    int sumHouses=0;
                    for (int h:housesPerGroup){
                        sumHouses+=h;
                    }
                    int casasFaltantes=5*housesPerGroup.length-sumHouses;//Casas que faltan para llegar a 5 en cada propiedad del grupo
                    // The count is limited by the cash above the reserve. For example, 900 spare
                    // with houses at 200 gives 4.
                    int casasCompradasXDineroDeReserva=(dineroJugadores[jugadorVisible]-spentOnGroupExpansion-reserva)/costeConstruccionDeCadaCasa.get(m);
                    //Y compra las casas faltantes, o las que tenga disponibilidad
                    if(casasCompradasXDineroDeReserva<=casasFaltantes){
                        casasFaltantes=casasCompradasXDineroDeReserva;
                    }
                    int costeCasasFaltantes=costeConstruccionDeCadaCasa.get(m)*casasFaltantes;
                    if(casasFaltantes>0){
                        buildHouses(casasFaltantes,housesPerGroup,GameState.getInstance().getGroupSquares(grupoColores[jugadorVisible].get(m)));
                        spentOnGroupExpansion+=costeCasasFaltantes;
                    }
                }
            }
        }
    }
    /**
     * Chooses this turn's offer. In an emergency or when short of building money it sells our
     * loose squares for cash. Otherwise it tries swaps that complete shared groups, or swaps for
     * rival stations.
     */
    private void planTrades(GameContext context,boolean emergency){
        trade=null;
        tradesPosibles.clear();
        for(int k=0;k< dineroJugadores.length;k++){
            // Emergencies allow two offers per player before onTradeResponse skips that player,
            // and ordinary planning allows one.
            ofertasRestantes[k]=emergency?2:1;
        }

        boolean aceptarVentas=false;
        boolean desesperado=false;
        int cantidad=0;

        if(!emergency){
            if(!grupoColores[jugadorVisible].isEmpty()){
                int valorGrupo = 0;
                // Only the first group still short of houses sets the target. The sum wanted is
                // its build cost plus 4000, minus current cash.
                for(int k=0;k<casasFaltantesGrupo.size();k++){
                    int casasFaltantes=casasFaltantesGrupo.get(k);
                    if(casasFaltantes>0){
                        valorGrupo=casasFaltantes*costeConstruccionDeCadaCasa.get(k);
                        break;
                    }
                }
                if(valorGrupo!=0&&(valorGrupo+4000)-dineroJugadores[jugadorVisible]>0){
                    cantidad=(valorGrupo+4000)-dineroJugadores[jugadorVisible];
                    aceptarVentas=true;
                }
            }
        }
        else{
            // In an emergency the amount needed is the cash deficit. The sale becomes desperate
            // when even selling everything cannot cover it.
            cantidad=-dineroJugadores[jugadorVisible];
            aceptarVentas=true;
            desesperado=gastoJugadores[jugadorVisible]<=0;
        }
        List propiedadesDisponibles=new ArrayList();
        // Offerable squares are gathered from lowest rent ratio to highest, skipping streets in
        // complete groups.
        for(int i =prioridadPropiedades.size()-1;i >=0;i --){
            int indice=prioridadPropiedades.get(i).first;
            if(!GameState.getInstance().isMonopoly(PropiedadesId.get(indice), jugadorVisible)){
                propiedadesDisponibles.add(PropiedadesId.get(indice));
            }
        }
        if(aceptarVentas){
            List propertySubsets=new ArrayList();
            List currentTrades=new ArrayList();

            if(!propiedadesDisponibles.isEmpty()){
                propertySubsets=buildSubsets(propiedadesDisponibles);
                currentTrades=findTrades(context,propertySubsets,cantidad,desesperado);
            }

            // With no sale found, only a desperate seller holding complete groups goes on, and the
            // others leave trade null.
            if(currentTrades.isEmpty()){
                if(!desesperado||grupoColores[jugadorVisible].isEmpty()){
                    return;
                }
                // If buildings stand, every house in every complete group is queued for sale and
                // code 9 follows them. Otherwise, whole groups are offered for sale as subsets.
                if(GameState.getInstance().getBuildingCount(jugadorVisible)>0){
                    int i =0;
                    while(i <grupoColores[jugadorVisible].size()){
                        List juego=GameState.getInstance().getGroupSquares(grupoColores[jugadorVisible].get(i));
                        int cantidadCasaPorGrupo[]=casasPropiedades.get(i);
                        int casasGrupo=0;
                        for(int o:cantidadCasaPorGrupo){
                            casasGrupo+=o;
                        }
                        if(casasGrupo>0){
                            sellFromGroup(casasGrupo,cantidadCasaPorGrupo,juego);
                        }

                        i++;
                    }
                    ordenDeAcciones.add(9);

                }
                else{
                    for(Iterator iterator=grupoColores[jugadorVisible].iterator();iterator.hasNext();){
                        int groupId=(Integer)iterator.next();
                        propertySubsets.add(GameState.getInstance().getGroupSquares(groupId));
                    }
                    currentTrades=findTrades(context,propertySubsets,cantidad,desesperado);
                }
            }
            if(!currentTrades.isEmpty()){
                // Shuffling before the stable sort randomises the order among offers with equal
                // ratios.
                Collections.shuffle(currentTrades);
                Collections.sort(currentTrades, new Comparator<Pair<Trade,Float>>() {
                    @Override
                    public int compare(Pair<Trade, Float> o1, Pair<Trade, Float> o2) {
                        return Float.compare(o2.second,o1.second);
                    }
                });
                for(Iterator currentIterator=currentTrades.iterator();currentIterator.hasNext();){
                    Pair currentTrade=(Pair)currentIterator.next();
                    tradesPosibles.add((Trade)currentTrade.first);
                }
            }
        }
        else if(!propiedadesDisponibles.isEmpty()){
            List swapTrades=new ArrayList();
            List pairGroups=new ArrayList();
            for(int i =0;i <8;i ++){
                // A candidate group has no unowned street and exactly two owners, one of them us.
                if(grupoSinCallesLibres[i]&&propietariosPorGrupo[i].size()==2&&propietariosPorGrupo[i].contains(jugadorVisible)){
                    pairGroups.add(Integer.valueOf(i));
                }
            }
            List gruposACompletar=new ArrayList();
            // A single shared group goes straight to a request for the rival's squares. Several
            // groups are first paired by common rival.
            if(pairGroups.size()==1){
                gruposACompletar.add((Integer)pairGroups.get(0));
            }
            if(pairGroups.size()>1){
                List paresDeGrupos=new ArrayList();
                List otrosJugadores=new ArrayList();
                for(int i =0;i <pairGroups.size();i++){
                    // otroJugador ends as the other owner of the group.
                    int otroJugador=-1;
                    for(Iterator iterator=propietariosPorGrupo[((Integer)pairGroups.get(i)).intValue()].iterator();iterator.hasNext();){
                        int propietario=((Integer)iterator.next()).intValue();
                        if(propietario!=jugadorVisible){
                            otroJugador=propietario;
                        }
                    }
                    // Two groups form a pair when the same rival co-owns the later group too.
                    for(int j=i+1;j <pairGroups.size();j++){
                        if(propietariosPorGrupo[((Integer)pairGroups.get(j)).intValue()].contains(Integer.valueOf(otroJugador))){
                            paresDeGrupos.add(new Pair(pairGroups.get(i),pairGroups.get(j)));
                            otrosJugadores.add(Integer.valueOf(otroJugador));
                        }
                    }
                }
                swapTrades=buildPairSwaps(context,paresDeGrupos,otrosJugadores);
                // Individual group requests are tried only when no pair swap succeeds.
                if(swapTrades.isEmpty()){
                    gruposACompletar.addAll(pairGroups);
                }
            }
            if(gruposACompletar.size()>0){
                for(Iterator groupIterator=gruposACompletar.iterator();groupIterator.hasNext();){
                    int groupId=((Integer)groupIterator.next()).intValue();
                    List myProperties=new ArrayList();
                    for(Iterator idIterator=PropiedadesId.iterator();idIterator.hasNext();){
                        int propertyId=((Integer)idIterator.next()).intValue();
                        if(!GameState.getInstance().isMonopoly(propertyId, jugadorVisible)){
                            myProperties.add(Integer.valueOf(propertyId));
                        }
                    }
                    List conjuntoColor=GameState.getInstance().getGroupSquares(groupId);
                    for(Iterator squareIterator=conjuntoColor.iterator();squareIterator.hasNext();){
                        Integer propiedad=(Integer) squareIterator.next();
                        // The wanted group's own squares are taken out of what we may offer.
                        myProperties.remove(propiedad);
                    }
                    List propertySubsets=buildSubsets(myProperties);
                    // The empty subset allows a pure cash offer for the rival's squares, and the
                    // list is cut to 12 random subsets to bound simulations.
                    propertySubsets.add(new ArrayList());
                    Collections.shuffle(propertySubsets);
                    while(propertySubsets.size()>12){
                        propertySubsets.remove(12);
                    }
                    List requestedProperties=new ArrayList();
                    int otroJugador=-1;
                    for(Iterator squareIterator=conjuntoColor.iterator();squareIterator.hasNext();){
                        int propertyId=((Integer)squareIterator.next()).intValue();
                        // otroJugador ends as the owner of the last square in the group not held
                        // by us. Every such square is requested.
                        if(GameState.getInstance().getOwner(propertyId)!=jugadorVisible){
                            otroJugador=GameState.getInstance().getOwner(propertyId);
                            requestedProperties.add(Integer.valueOf(propertyId));
                        }
                    }
                    swapTrades.addAll(buildSwaps(context,propertySubsets,requestedProperties,otroJugador));
                }
            }

            // Station swaps are tried only when no shared group exists. They also need at least
            // two stations of our own and at least one rival holding stations.
            if(pairGroups.isEmpty()){
                List rivalesConEstaciones=new ArrayList();
                aceptarVentas=true;
                int i=0;
                while(i<dineroJugadores.length){
                    if(i==jugadorVisible&&estaciones[jugadorVisible].size()<2){
                        aceptarVentas=false;
                    }
                    else if(i!=jugadorVisible&&estaciones[i].size()>0){
                        rivalesConEstaciones.add(Integer.valueOf(i));
                    }
                    i++;
                }
                if(aceptarVentas&&rivalesConEstaciones.size()>0){
                    List propiedadesOfrecibles=new ArrayList();
                    for(Iterator idIterator=PropiedadesId.iterator();idIterator.hasNext();){
                        int propertyId=((Integer)idIterator.next()).intValue();
                        // Stations and complete-group streets are kept out of the offer.
                        if(!(ActionRegistry.getInstance().getSquare(propertyId) instanceof Station)&&!GameState.getInstance().isMonopoly(propertyId, jugadorVisible)){
                            propiedadesOfrecibles.add(Integer.valueOf(propertyId));
                        }
                    }
                    List subsetsOfrecidos=buildSubsets(propiedadesOfrecibles);
                    subsetsOfrecidos.add(new ArrayList());
                    Collections.shuffle(subsetsOfrecidos);
                    while(subsetsOfrecidos.size()>12){
                        subsetsOfrecidos.remove(12);
                    }
                    for(Iterator rivalIterator=rivalesConEstaciones.iterator();rivalIterator.hasNext();){
                        int rival=((Integer)rivalIterator.next()).intValue();
                        List subsetsEstaciones=new ArrayList();
                        // Each request is a prefix of the rival's station list in reverse. For
                        // example, stations [5,15,25] give [5], [15,5] and [25,15,5].
                        for(i=0;i<estaciones[rival].size();i++){
                            List stationSubset=new ArrayList();
                            stationSubset.add(estaciones[rival].get(i));
                            for(int n=i-1;n>=0;n--){
                                stationSubset.add(estaciones[rival].get(n));
                            }

                            subsetsEstaciones.add(stationSubset);
                        }
                        for(Iterator subsetIterator=subsetsEstaciones.iterator();subsetIterator.hasNext();){
                            List estacionesPedidas=(List)subsetIterator.next();
                            swapTrades.addAll(buildSwaps(context,subsetsOfrecidos,estacionesPedidas,rival));
                        }
                    }
                }
            }
            if(!swapTrades.isEmpty()){
                Collections.shuffle(swapTrades);
                // Swaps are ranked by our resulting lead over all players, highest first.
                Collections.sort(swapTrades,new Comparator<Pair<Trade,Integer>>() {
                    @Override
                    public int compare(Pair<Trade, Integer> o1, Pair<Trade, Integer> o2) {
                        return Integer.compare(o2.second, o1.second);
                    }
                });
                for(Iterator iterator=swapTrades.iterator();iterator.hasNext();){
                    Pair swap=(Pair)iterator.next();
                    tradesPosibles.add((Trade)swap.first);
                }
            }
        }
        if(!tradesPosibles.isEmpty()){
            // The best candidate becomes the offer, and the rest wait in tradesPosibles.
            trade=tradesPosibles.remove(0);
        }
    }
    // Quita casas de forma pareja, empezando por la propiedad con más casas
    private void sellFromGroup(int cantidad, int casas[], List<Integer> propiedades){
        // This is a do-while, so at least one house is always removed. Callers pass positive
        // counts that fit the houses present.
        do{
            int indice=0;
            // Ties go to the lowest index. For example, {2,3,3} gives up a house at index 1 first.
            for(int k=1;k<casas.length;k++){
                if(casas[k]>casas[indice]){
                    indice=k;
                }
            }
            casas[indice]--;
            cantidad--;
            casasAVender.add(propiedades.get(indice));
            ordenDeAcciones.add(5);
        }while(cantidad>0);
    }

    @Override
    public int getAuctionBid(GameContext context, int propEvaluated, int knownAmount, int difference){

        jugadorVisible=context.playerId;

        // The property's worth to us is our net worth when owning it minus our net worth without
        // it. The square is assumed unowned and is set back to -1 afterwards.
        GameState.getInstance().setOwner(propEvaluated, jugadorVisible);
        actualizar(context,true);

        int patrimonioConPropiedad=patrimonioJugadores[jugadorVisible];
        GameState.getInstance().setOwner(propEvaluated, -1);
        actualizar(context,true);

        int valorPropiedad=patrimonioConPropiedad-patrimonioJugadores[jugadorVisible];
        int efectivoRedondeado=(dineroJugadores[jugadorVisible]/100) * 100;

        // The bid is zero when our cash rounded down to hundreds, or the property's worth to us,
        // does not exceed the known amount.
        if(efectivoRedondeado<=knownAmount||valorPropiedad<=knownAmount){
            return 0;
        }
        // The bid is the known amount plus price/20 times a random 0 to 2, plus 100, rounded down
        // to hundreds. For example, a price of 2000 adds 100, 200 or 300.
        int maximoAPagar=knownAmount+(((Property)ActionRegistry.getInstance().getSquare(propEvaluated)).getPrice()/ 20*(new Random().nextInt(3))+100)/100*100;
        // When the bid exceeds cash, it drops to cash rounded down to hundreds.
        if(maximoAPagar>dineroJugadores[jugadorVisible]){
            maximoAPagar=efectivoRedondeado;
        }
        return maximoAPagar;
    }
    @Override
    public int nextUnmortgage(GameContext context){
        // Ids come from deshipotecas, in planning order.
        return deshipotecas.remove(0);
    }
    @Override
    public int getJailAction(GameContext context, int jailTurns){
        // A held card is used first. Otherwise the choice depends on having at least 1000 in cash.
        if(context.jailCards>0){
            return 11;
        }
        if(context.money()>=1000){
            return 12;
        }
        return 13;
    }

    @Override
    public void onTradeResponse(GameContext context, int phase, Trade trade){

        // The current offer is answered, so it is cleared before any follow-up is chosen.
        this.trade=null;
        if(trade.isAccepted()){

            // Acceptance resets that player's back-off and replans fully from the new board,
            // without searching for trades.
            esperaTrasRechazo[trade.getReceiver()]=1;
            planMove(context,phase,true,false);
        }
        else{

            int playerId=trade.getReceiver();
            ofertasRestantes[playerId]--;

            // Each rejection lengthens the wait by one turn. For example, a back-off of 1 becomes
            // 2, so at turn 5 the player may be approached from turn 7.
            esperaTrasRechazo[playerId]++;
            insistirCooldownTrade[playerId]=turnoFinalizado+esperaTrasRechazo[playerId];//Turno desde el que se puede volver a ofrecer a este jugador

            // The loop pops candidates until one goes to a player with offers left. Those with
            // none are discarded.
            while(this.trade==null&&!tradesPosibles.isEmpty()){//Siguiente trade con un jugador al que aún se le puede ofrecer
                Trade currentTrade=tradesPosibles.remove(0);
                int receptor=currentTrade.getReceiver();
                if(ofertasRestantes[receptor]>0){
                    this.trade=currentTrade;

                }
            }


            // Replanning without rebuilding keeps the existing queue and planned state. In phase 2
            // it appends code 8 if a follow-up was chosen, otherwise building.
            planMove(context,phase,false,false);
        }
    }

    @Override
    public boolean shouldBuy(GameContext context, int propEvaluated){
        // actualizar refreshes every player's cash before finding the richest rival.
        actualizar(context,true);
        Property property=(Property)ActionRegistry.getInstance().getSquare(propEvaluated);
        int dineroRivalMasRico=0;
        int i=0;
        while(i<dineroJugadores.length){
            if(i!=jugadorVisible&&dineroJugadores[i]>dineroRivalMasRico){
                dineroRivalMasRico=dineroJugadores[i];
            }
            i++;
        }
        // The purchase must be affordable, and the richest rival must also have more than the
        // price.
        return context.money()>=property.getPrice()&&dineroRivalMasRico>property.getPrice();
    }

    @Override
    public boolean acceptTrade(GameContext context, Trade trade){

        actualizar(context,true);
        int proponente=trade.getProposer();
        // Simulates the trade: requested squares go to the proposer, and offered ones come to us.
        for(int propertyId:trade.getRequestedProperties()){
            GameState.getInstance().setOwner(propertyId,proponente);
        }
        for(int propertyId:trade.getOfferedProperties()){
            GameState.getInstance().setOwner(propertyId,jugadorVisible);
        }
        // pago is what we pay the proposer; it is negative when they pay us.
        int pago=trade.receiverCash()-trade.proposerCash();
        dineroJugadores[jugadorVisible]=dineroJugadores[jugadorVisible]-pago;
        dineroJugadores[proponente]=dineroJugadores[proponente]+pago;//Esta actualizando según la ganancia
        actualizar(context,false);
        // gananciaPropia and gananciaOtro first hold net worth after the trade. The current net
        // worth is subtracted once the board is restored.
        int gananciaPropia=patrimonioJugadores[jugadorVisible];//Lo que yo sacaría de jugadorVisible
        int gananciaOtro=patrimonioJugadores[proponente];

        int ventajaConTrade=0;
        for(int i=0;i<dineroJugadores.length;i++){
            ventajaConTrade+=patrimonioJugadores[jugadorVisible]-patrimonioJugadores[i];
        }
        for(int propertyId:trade.getRequestedProperties()){
            GameState.getInstance().setOwner(propertyId,jugadorVisible);
        }
        for(int propertyId:trade.getOfferedProperties()){
            GameState.getInstance().setOwner(propertyId,proponente);
        }
        dineroJugadores[jugadorVisible]=dineroJugadores[jugadorVisible]+pago;
        dineroJugadores[proponente]=dineroJugadores[proponente]-pago;
        // Everything is restored, and net worth and lead are recomputed from the real board for
        // comparison.
        actualizar(context,true);

        int patrimonioActual=0;
        int ventajaActual=0;
        for(int i=0;i<dineroJugadores.length;i++){
            ventajaActual+=patrimonioJugadores[jugadorVisible]-patrimonioJugadores[i];
        }
        patrimonioActual=patrimonioActual+patrimonioJugadores[jugadorVisible];
        int patrimonioOtroActual=patrimonioJugadores[proponente];

        gananciaPropia=gananciaPropia-patrimonioActual;
        gananciaOtro=gananciaOtro-patrimonioOtroActual;
        int margen=(new Random().nextInt(4)+2)*10;//entre 20 y 50
        int equidad=(gananciaOtro+ gananciaPropia)/2;

        int tolerancia=margen*equidad/100;
        // Any trade that lowers our net worth is refused.
        if(gananciaPropia<0){
            return false;
        }
        else if(BoardSettings.getInstance().isHuman(proponente)||ventajaConTrade>=ventajaActual){
            if(gananciaPropia>=equidad-tolerancia){
                return true;
            }
        }
        return false;
    }

    @Override
    public Trade getTradeOffer(GameContext context){
        return trade;
    }
    @Override
    public int nextHouseToSell(GameContext context){
        // Houses are sold in the order sellFromGroup queued them, one per code 5.
        return casasAVender.remove(0);
    }
    @Override
    public int nextMortgage(GameContext context){
        // Squares are mortgaged in the order mortgageAssets or raiseCash chose, one per code 6.
        return hipotecas.remove(0);
    }
    @Override
    public int nextHouseToBuild(GameContext context){
        // Houses are built in the order buildHouses spread them, one per code 4.
        return casasAConstruir.remove(0);
    }

    @Override
    public int nextAction(GameContext context, int phase, boolean planify){

        if(planify){
            // A planning call rebuilds the state and runs the trade search. Later calls in the
            // turn only pop queued codes.
            planMove(context,phase,true,true);
        }
        if(ordenDeAcciones.isEmpty()){
            // 10 is returned once nothing is queued.
            return 10;
        }
        return ordenDeAcciones.remove(0);
    }
}
